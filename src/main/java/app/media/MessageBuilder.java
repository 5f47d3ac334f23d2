/*
 * Creates outgoing chat messages, stores them through ChatRepository and returns them.
 * OutgoingMessageBuilder gathers its settings through chained setters. buildMessage then fills the
 * common fields, runs a type-specific branch that copies, compresses or resolves the attached
 * media into a fresh media file, resolves the encryption type and saves the result.
 * buildForwardMessages does the same saving for the one-per-ContactGroup messages made by
 * forwardMessages. When the target user is a broadcast, every member also gets a saved copy that
 * shares the original id, and copyMessage clones an existing message for forwarding with a new id,
 * timestamp and its own copy of any local file.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.devlomi.fireapp.model.realms.ItemGroup;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.PlaceLocation;
import com.devlomi.fireapp.model.realms.RealmMessage;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.placespicker.Place;
import com.devlomi.fireapp.utils.MyApp;
import com.google.android.gms.maps.model.LatLng;

import app.contacts.ContactGroup;
import app.crypto.EncryptionTypeResolver;
import app.firebase.sync.CurrentUser;
import storage.UriCopier;
import storage.UriResolver;
import app.messages.MessageTypes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//builds outgoing Message objects (sender, toJid, remoteJid, thumbnails, file sizes, etc.) and saves them
public abstract class MessageBuilder {
    /**
     * Package-private entry point called by buildForwardMessages; it only delegates to
     * createForwardMessages.
     */
    static List<Message> forwardMessages(List<ContactGroup> contactGroupList, User user) {
        return createForwardMessages(contactGroupList, user);
    }

    /**
     * Produces one unsaved message per contact group, all aimed at the same user, with remoteJid
     * and toJid both set to the user's uid. For two groups the result holds two messages with
     * distinct generated ids but the same sender, target and type 16. An empty list gives an empty
     * result, and nothing is stored here.
     */
    private static List<Message> createForwardMessages(List<ContactGroup> contactGroupList, User user) {
        List<Message> messages = new ArrayList<>();

        String toJid = user.getUid();

        for (ContactGroup contactGroup : contactGroupList) {

            // A fresh id per group keeps the messages in one call from sharing an id.
            String id = IdProvider.idGenerator.nextId().generate();
            Message message = new Message();
            message.setSender(CurrentUser.getCurrentUid());
            message.setContent(contactGroup.getName());
            message.setRemoteJid(toJid);
            message.setToJid(toJid);
            message.setType(16);
            message.setTimestamp(String.valueOf(new Date().getTime()));
            message.setSeenCount(0);
            message.setId(id);

            if (user.isGroupBool()) {
                message.setGroup(true);
            }

            // The cast throws if getItems does not return an ArrayList. The ItemGroup keeps the
            // items twice: as the list itself and as its JSON text from RealmListConverter.
            ArrayList contactItems = (ArrayList) contactGroup.getItems();
            String contactItemsJson = RealmListConverter.INSTANCE.toJson(contactItems);

            ItemGroup itemGroup = new ItemGroup(contactGroup.getName(), contactItems, contactItemsJson);

            message.setItemGroup(itemGroup);

            messages.add(message);


        }

        return messages;


    }


    /**
     * The setters fill these fields before a build call, and which ones matter depends on type.
     * Path and compressed serve the file-based types, caption type 1, place type 18, fileName
     * types 9 and 11, context type 5, and recipients buildForwardMessages. Unset fields stay null
     * or false.
     */
    public static class OutgoingMessageBuilder {
        private int type;
        private String caption;
        private String path;
        private String fileName;
        private boolean compressed;
        private Place place;
        private User user;
        private Context context;
        private List<ContactGroup> recipients;

        private Message quotedMessage;

        public OutgoingMessageBuilder(User user, int type) {
            this.user = user;
            this.type = type;
        }

        /**
         * On Android Q or later an uncompressed path is parsed as a content Uri and UriResolver
         * supplies its extension. Otherwise path is a plain file path and the extension is read
         * from its text. Only the type-2 branch uses this.
         */
        private String resolveExtension() {

            return DeviceUtils.isAndroidQOrLater() && !compressed
                    ? UriResolver.INSTANCE.getExtension(MyApp.getContext(), Uri.parse(path))
                    : FileUtils2.getExtension(path);
        }

        /**
         * True only when the user is a broadcast whose broadcast object exists and has at least
         * one member. It guards copying the recipients list in both build methods.
         */
        private boolean hasBroadcastRecipients() {
            return user.isBroadcastBool()
                    && user.getBroadcast() != null
                    && !user.getBroadcast().getUsers().isEmpty();
        }

        /**
         * Builds, saves and returns one message for the configured type and target. All saving
         * happens after the type switch, so any exception there, such as an IOException while
         * copying, returns null before anything is stored. Files already created on disk remain.
         */
        public Message buildMessage() {
            try {
                String toJid = user.getUid();

                String id = IdProvider.idGenerator.nextId().generate();

                Message message = new Message();
                message.setSender(CurrentUser.getCurrentUid());
                message.setRemoteJid(toJid);
                message.setToJid(toJid);
                message.setType(type);
                message.setTimestamp(String.valueOf(new Date().getTime()));
                message.setSeenCount(0);
                message.setId(id);

                // The type-5 branch later overwrites this with status 1 in every case.
                if (!message.isOutgoing()) {
                    message.setStatus(0);
                } else {
                    message.setStatus(1);
                }
                if (user.isGroupBool()) {
                    message.setGroup(true);
                }
                String fileSize;

                File file;
                switch (type) {

                    case 1:
                        message.setContent(caption);
                        break;
                    case 2:

                        // The destination file is created first. On Android Q and later a gif
                        // source swaps it for a name ending in .gif, which is created explicitly
                        // before the Uri is copied into it.
                        file = MediaFiles.createMediaFile(type);


                        String extension = resolveExtension();
                        // There are two kinds of source. An uncompressed path on Q or later is a
                        // content Uri copied byte for byte. Otherwise it is a file path: gifs are
                        // copied unchanged and anything else goes through compressImage into the
                        // new file.
                        if (DeviceUtils.isAndroidQOrLater() && !compressed) {
                            if (extension.equals("gif")) {
                                file = FileUtils.appendExtension(file, ".gif");
                                file.createNewFile();
                            }
                            UriCopier.copyToFile(Uri.parse(path), file);
                        } else {
                            if (extension.equals("gif")) {
                                FileUtils.copyFile(path, file);
                            } else {
                                MediaUtils.compressImage(path, file);
                            }
                        }
                        if (compressed) {
                            //if compressed, delete the old file
                            FileUtils.deleteFile(path);
                        }

                        String encodedFilePath = file.getPath();
                        // The size is read from the copy, after any compression, so it reports
                        // what is stored locally.
                        fileSize = FileUtils2.formatFileSize(file.length(), true);

                        // The thumbnail is built from the copied file, so this must come after the
                        // copy or compression above.
                        String thumb64 = MediaUtils.createThumbnail(encodedFilePath, true);


                        //set the encodedFilePath to the copied file
                        message.setLocalPath(encodedFilePath);
                        message.setThumbnail(thumb64);
                        message.setFileSizeText(fileSize);

                        break;


                    case 5:

                        // On Q or later with an uncompressed source, a new media file receives a
                        // copy of the Uri. Otherwise path is used in place and no copy is made, so
                        // the message points at the caller's own file.
                        if (DeviceUtils.isAndroidQOrLater() && !compressed) {
                            file = MediaFiles.createMediaFile(type);
                        } else file = new File(path);


                        String filePath = file.getPath();


                        if (DeviceUtils.isAndroidQOrLater() && !compressed)
                            UriCopier.copyToFile(Uri.parse(path), file);


                        // The size is measured only after the copy, so it reflects the filled file
                        // rather than the empty one just created.
                        fileSize = FileUtils2.formatFileSize(file.length(), true);

                        // The one decoded bitmap feeds both the Base64 thumbnail and the blur
                        // hash.
                        Bitmap bitmap = MediaUtils.decodeBitmap(filePath);

                        String bitmap64 = MediaUtils.encodeBase64(bitmap);

                        String hash = MediaUtils.computeBlurHash(bitmap);




                        message.setLocalPath(filePath);
                        message.setThumbnail(bitmap64);
                        message.setBlurHash(hash);
                        message.setFileSizeText(fileSize);
                        // This is the only place context is read, so setContext must be called for
                        // this type.
                        message.setFileName(FileUtils2.getDisplayName(context,filePath));
                        message.setStatus(1);


                        break;

                    // The file at path is always duplicated into a new media file. The size is
                    // taken from the source before copying, which matches the copy.
                    case 33: {
                        File sourceFile = new File(path);
                        fileSize = FileUtils2.formatFileSize(sourceFile.length(), true);
                        File copiedFile = MediaFiles.createMediaFile(type);
                        FileUtils.copyFile(sourceFile, copiedFile);

                        message.setLocalPath(copiedFile.getPath());
                        message.setFileSizeText(fileSize);

                        break;
                    }
                    case 18: {

                        // Place must be set; otherwise the resulting NullPointerException is
                        // caught and buildMessage returns null.
                        String name = place.getName();
                        String address = place.getAddress();
                        LatLng latLng = place.getLatLng();

                        message.setContent(name);
                        message.setPlaceLocation(new PlaceLocation
                                (latLng.latitude, latLng.longitude, address, name));

                        break;

                    }

                    case 13: {


                        File file2;
                        String filePath2;
                        String mime;
                        // On Q or later the mime type comes from the Uri, defaulting to an empty
                        // string when unknown, and it names the new file the Uri is copied into.
                        // Before Q the original file is referenced directly and its mime type is
                        // derived from the path.
                        if (DeviceUtils.isAndroidQOrLater()) {
                            mime = UriResolver.INSTANCE.getMimeType(Uri.parse(path));
                            if (mime == null) mime = "";


                            file2 = MediaFiles.createMediaFileNamed(type, mime);
                            UriCopier.copyToFile(Uri.parse(path), file2);
                            filePath2 = file2.getPath();


                        } else {
                            file2 = new File(path);
                            mime = FileUtils2.getMimeType(path);
                            filePath2 = path;
                        }

                        fileSize = FileUtils2.formatFileSize(file2.length(), true);
                        message.setLocalPath(filePath2);
                        message.setToJid(toJid);
                        message.setFileSizeText(mime);
                        message.setFileSize(fileSize);

                        break;
                    }
                    case 9: {
                        // On Q or later the Uri's extension names a new media file that receives
                        // the copy. Before Q the file at path is copied into a new file carrying
                        // the same extension.
                        if (DeviceUtils.isAndroidQOrLater()) {
                            Uri uri = Uri.parse(path);
                            String fileExt = UriResolver.INSTANCE.getExtension(MyApp.getContext(), uri);
                            File file2 = MediaFiles.createMediaFileWithExtension(type, fileExt);

                            UriCopier.copyToFile(uri, file2);


                            fileSize = FileUtils2.formatFileSize(file2.length(), true);

                            message.setLocalPath(file2.getPath());
                            message.setFileSizeText(fileSize);
                        } else {

                            File file2 = new File(path);
                            fileSize = FileUtils2.formatFileSize(file2.length(), true);
                            String audioExt = FileUtils2.getExtension(path);
                            File destFile = MediaFiles.createMediaFileWithExtension(type, audioExt);
                            FileUtils.copyFile(file2, destFile);

                            message.setLocalPath(destFile.getPath());
                            message.setFileSizeText(fileSize);
                        }
                        message.setFileName(fileName);
                        break;
                    }
                    // Nothing is copied here; the message references path directly, together with
                    // fileName.
                    case 11: {
                        message.setLocalPath(path);
                        message.setFileName(fileName);
                    }
                }

                // Resolved after the switch, so the resolver sees the final type, local path and
                // group flag.
                message.setEncryptionType(EncryptionTypeResolver.INSTANCE.resolveEncryptionType(message));

                if (quotedMessage != null) {
                    message.setQuotedMessage(RealmMessage.fromMessage(quotedMessage));
                }


                //if user is broadcast, save a copy of the message for each broadcast user
                if (user.isBroadcastBool()) {

                    if (hasBroadcastRecipients()) {
                        message.setBroadcastRecipients(user.getBroadcast().getRecipientsList());
                    }

                    message.setBroadcast(true);
                    List<User> usersList = user.getBroadcast().getUsers();
                    // The loop variable shadows the builder's user field, so inside the loop user
                    // is the broadcast member. After the loop, user again means the broadcast
                    // itself, which the final save uses.
                    for (User user : usersList) {

                        // Each member copy is readdressed to that member's uid but keeps the
                        // original id. With three members, four records share one id: three copies
                        // plus the broadcast message saved below.
                        Message copy = message.copyForBroadcast();
                        copy.setRemoteJid(user.getUid());
                        copy.setToJid(user.getUid());

                        //same message id
                        copy.setId(message.getId());

                        //save the copied message
                        ChatRepository.getInstance().saveRealmObject(copy);
                        ChatRepository.getInstance().createChatWithUser(copy, user);

                    }
                }
                //save the message
                ChatRepository.getInstance().saveRealmObject(message);
                // The original is saved last and is still addressed to the builder's user.
                ChatRepository.getInstance().createChatWithUser(message, user);
                return message;
            } catch (Exception e) {
                // Every failure ends here, so callers must handle a null result.
                return null;
            }
        }


        /**
         * Turns the configured recipients into contact-group messages for the builder's user. It
         * applies the quoted message, encryption type and broadcast copies in the same way as
         * buildMessage and saves each message. Unlike buildMessage there is no try/catch, so
         * exceptions reach the caller, and recipients must be set before this call.
         */
        public List<Message> buildForwardMessages() {
            List<Message> messages = forwardMessages(recipients, user);
            for (Message message : messages) {

                if (quotedMessage != null) {
                    message.setQuotedMessage(RealmMessage.fromMessage(quotedMessage));
                }


                // Resolved after the quote is attached, the same order buildMessage uses.
                message.setEncryptionType(EncryptionTypeResolver.INSTANCE.resolveEncryptionType(message));

                //if user is broadcast, save a copy of the message for each broadcast user
                if (user.isBroadcastBool()) {
                    if (hasBroadcastRecipients()) {
                        message.setBroadcastRecipients(user.getBroadcast().getRecipientsList());
                    }

                    message.setBroadcast(true);
                    List<User> usersList = user.getBroadcast().getUsers();
                    // The same shadowing as in buildMessage applies: inside the loop, user is the
                    // broadcast member.
                    for (User user : usersList) {

                        Message copy = message.copyForBroadcast();
                        copy.setRemoteJid(user.getUid());
                        copy.setToJid(user.getUid());

                        //same message id
                        copy.setId(message.getId());

                        //save the copied message
                        ChatRepository.getInstance().saveRealmObject(copy);
                        ChatRepository.getInstance().createChatWithUser(copy, user);

                    }
                }

                //save message
                ChatRepository.getInstance().saveRealmObject(message);
                ChatRepository.getInstance().createChatWithUser(message, user);
            }
            return messages;

        }


        /**
         * Each setter stores its value and returns this builder, so calls can be chained before
         * buildMessage or buildForwardMessages.
         */
        public OutgoingMessageBuilder setRecipients(List<ContactGroup> recipients) {
            this.recipients = recipients;

            return this;
        }

        public OutgoingMessageBuilder setContext(Context context) {
            this.context = context;
            return this;
        }


        public OutgoingMessageBuilder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * When true, path is read as a file path even on Q or later, and the type-2 branch deletes
         * the file at path after copying it.
         */
        public OutgoingMessageBuilder setCompressed(boolean compressed) {
            this.compressed = compressed;
            return this;
        }


        public OutgoingMessageBuilder setPath(String path) {
            this.path = path;
            return this;
        }


        public OutgoingMessageBuilder setPlace(Place place) {
            this.place = place;
            return this;
        }


        public OutgoingMessageBuilder setQuotedMessage(Message original) {
            this.quotedMessage = original;
            return this;
        }

        public OutgoingMessageBuilder setCaption(String caption) {
            this.caption = caption;
            return this;
        }


    }

    /**
     * Clones original for forwarding to user, with sender as author. The clone gets a new id and
     * timestamp and the forwarded flag, and its type is mapped through
     * MessageTypes.getForwardType. Its seen count is reset and its group and broadcast flags come
     * from the target. The clone is saved and a chat with user is created before it is returned.
     */
    public static Message copyMessage(Message original, User user, String sender) {
        Message copied = original.copyForForward();
        copied.setId(IdProvider.idGenerator.nextId().generate());
        copied.setTimestamp(String.valueOf(new Date().getTime()));
        copied.setForwarded(true);
        copied.setSender(sender);



        copied.setRemoteJid(user.getUid());
        copied.setToJid(user.getUid());
        copied.setType(MessageTypes.getForwardType(copied.getType()));
        copied.setSeenCount(0);

        copied.setGroup(user.isGroupBool());
        copied.setBroadcast(user.isBroadcastBool());
        // For a broadcast target, the recipients come from the stored user record rather than the
        // passed object. If that record or its broadcast is missing, the recipients list stays as
        // copyForForward produced it. A non-broadcast target always gets an empty list.
        if (user.isBroadcastBool()) {
            User user1 = ChatRepository.getInstance().getUserByUid(user.getUid());
            if (user1 != null && user1.getBroadcast() != null) {
                copied.setBroadcastRecipients(user1.getBroadcast().getRecipientsList());
            }
        } else
            copied.setBroadcastRecipients(new ArrayList<>());


        copied.setEncryptionType(EncryptionTypeResolver.INSTANCE.resolveEncryptionType(copied));


        // A message with a local file gets its own duplicate, so each message then owns a separate
        // file. If copying fails, the error is only printed and the clone keeps pointing at the
        // original file.
        if (copied.getLocalPath() != null) {

            File file = MediaFiles.createMediaFile(copied.getType());

            try {
                FileUtils.copyFile(copied.getLocalPath(), file);
                copied.setLocalPath(file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ChatRepository.getInstance().saveRealmObject(copied);
        ChatRepository.getInstance().createChatWithUser(copied, user);

        return copied;

    }


}
