/*
 * Packs the values of one NetworkJobService job into the PersistableBundle that JobScheduler keeps
 * with it. The keys are the ones NetworkJobService reads: "id" (the job record's name), "action-type",
 * "extra-group-id", "messageId", "extra-chat-id", "my_uid", "stat", and "extra-group-event", a
 * nested bundle holding the group event's "extra-context-start", "extra-event-type" and
 * "extra-context-end" (a PersistableBundle cannot hold a Parcelable). Values never set stay out of
 * the bundle.
 */
package app.media;

import android.os.PersistableBundle;

import com.devlomi.fireapp.model.realms.GroupEvent;

public class JobBuilder {

    private final PersistableBundle bundle;

    private JobBuilder(PersistableBundle bundle) {
        this.bundle = bundle;
    }

    public PersistableBundle toBundle() {
        return bundle;
    }

    public static class Builder {
        private final PersistableBundle bundle = new PersistableBundle();

        /**
         * The id names the job record that NetworkJobService deletes when the job ends for good.
         */
        public Builder(String id) {
            bundle.putString("id", id);
        }

        public Builder setActionType(String actionType) {
            bundle.putString("action-type", actionType);
            return this;
        }

        public Builder setGroupId(String groupId) {
            bundle.putString("extra-group-id", groupId);
            return this;
        }

        public Builder setMessageId(String messageId) {
            bundle.putString("messageId", messageId);
            return this;
        }

        public Builder setChatId(String chatId) {
            bundle.putString("extra-chat-id", chatId);
            return this;
        }

        public Builder setMyUid(String myUid) {
            bundle.putString("my_uid", myUid);
            return this;
        }

        public Builder setStat(int stat) {
            bundle.putInt("stat", stat);
            return this;
        }

        public Builder setGroupEvent(GroupEvent groupEvent) {
            PersistableBundle event = new PersistableBundle();
            event.putString("extra-context-start", groupEvent.getContextStart());
            event.putInt("extra-event-type", groupEvent.getEventType());
            event.putString("extra-context-end", groupEvent.getContextEnd());
            bundle.putPersistableBundle("extra-group-event", event);
            return this;
        }

        public JobBuilder build() {
            return new JobBuilder(bundle);
        }
    }
}
