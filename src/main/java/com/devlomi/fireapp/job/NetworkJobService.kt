/*
 * Runs network-bound background work through Android's JobScheduler. enqueueJob saves a job
 * record, takes the job id from it and schedules a persisted job that starts at once when any
 * network is up. The bundle's "action-type" then picks a branch in onStartJob. Each branch starts
 * an Rx subscription (kept in disposables) or a coroutine on the shared supervisor scope, and
 * later calls jobFinished, either directly or through finishWithResult. onStopJob cancels both
 * kinds of pending work.
 */
package com.devlomi.fireapp.job

import app.firebase.sync.CallRemoteDataSource
import app.firebase.sync.GroupManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import io.reactivex.rxkotlin.addTo
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.Preference2
import com.devlomi.fireapp.utils.MediaTransferManager
import app.media.ChatRepository
import app.media.JobSchedulerHelper

/**
 * 需要网络的后台任务：消息状态、群组、通话及消息上传。
 */
class NetworkJobService : DisposableJobService() {

    /**
     * Repositories are created per service instance, so each job run gets fresh instances that
     * share no state across runs.
     */
    private var groupRepository = GroupManager()
    private var callRepository = CallRemoteDataSource()
    private var replyManager = MediaTransferManager()

    /**
     * With a SupervisorJob, one failed upload coroutine does not cancel its siblings, but
     * cancelling this job stops all of them.
     */
    private val supervisorJob = SupervisorJob()

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + supervisorJob)

    /**
     * After this runs, coroutines already started on the scope are cancelled, but the scope stays
     * active, so later launches on it still run their bodies.
     */
    private fun cancelJobs() {
        try {
            supervisorJob.cancelChildren()
        } catch (e: Exception) {
            //ignore
        }
    }

    /**
     * Only the extras are compared, so a job scheduled without "action-type" counts as not being a
     * voice state job.
     */
    private fun isVoiceMessageState(parameters: JobParameters): Boolean {
        return parameters.extras.getString("action-type") ==
                "intent-action-update-voice-message-state"
    }

    /**
     * The result is JobScheduler's reschedule flag. When it is false the job will not run again,
     * so its stored record is removed first. The same id and voice flag that were used in
     * enqueueJob are passed for this.
     */
    private fun finishWithResult(parameters: JobParameters, result: Boolean) {
        if (!result) {
            val jobId = parameters.extras.getString("id")
            ChatRepository.getInstance()
                .deleteVoiceMessage(jobId, isVoiceMessageState(parameters))
        }
        jobFinished(parameters, result)
    }

    /**
     * Returning true on every path tells JobScheduler that the work goes on asynchronously, and
     * the job holds its wakelock until jobFinished is called.
     */
    override fun onStartJob(jobParameters: JobParameters): Boolean {
        val bundle = jobParameters.extras
        val actionType = bundle.getString("action-type")
        // Inside the message state branch this is always false, because the action there differs
        // from the voice state action.
        val isMessageState = isVoiceMessageState(jobParameters)
        val messageId = bundle.getString("messageId")
        val chatId = bundle.getString("extra-chat-id")

        // In the Rx branches, success finishes without a reschedule and an error asks for one.
        when (actionType) {
            "intent-action-update-message-state" -> {
                val myUid = bundle.getString("my_uid")!!
                // If "stat" is missing, state 0 is sent.
                val messageState = bundle.getInt("stat", 0)
                disposableBag.completeMessageUpload(myUid, messageId!!, messageState, isMessageState)
                    .subscribe(
                        { jobFinished(jobParameters, false) },
                        { jobFinished(jobParameters, true) }
                    )
                    .addTo(jobDisposables)
                return true
            }
            "intent-action-update-voice-message-state" -> {
                val myUid = bundle.getString("my_uid")!!
                disposableBag.markMessageRead(myUid, messageId!!)
                    .subscribe(
                        { jobFinished(jobParameters, false) },
                        { jobFinished(jobParameters, true) }
                    )
                    .addTo(jobDisposables)
                return true
            }
            "intent-action-sect-call-ended" -> {
                val callId = bundle.getString("call-id")!!
                val otherId = bundle.getString("other-id")!!
                // If the extra is missing, the call counts as incoming.
                val isIncoming = bundle.getBoolean("is-incoming", true)
                val call = callRepository.endCall(callId, otherId, isIncoming)
                call.subscribe(
                    { finishWithResult(jobParameters, false) },
                    { finishWithResult(jobParameters, true) }
                ).addTo(jobDisposables)
                return true
            }
            "intent-action-sect-call-declined-group" -> {
                val callId = bundle.getString("call-id")!!
                val otherId = bundle.getString("extra-group-id")!!
                val declinedGroup = callRepository.declineGroupCall(callId, otherId)
                declinedGroup.subscribe(
                    { finishWithResult(jobParameters, false) },
                    { finishWithResult(jobParameters, true) }
                ).addTo(jobDisposables)
                return true
            }
            "intent-action-update-group" -> {
                // The group event comes as a nested PersistableBundle, and the job fails with an
                // NPE if it is absent.
                val groupEventBundle = bundle.getPersistableBundle("extra-group-event")!!
                val groupEvent = GroupEvent(
                    groupEventBundle.getString("extra-context-start"),
                    groupEventBundle.getInt("extra-event-type"),
                    groupEventBundle.getString("extra-context-end")
                )
                val groupId = bundle.getString("extra-group-id")!!
                groupRepository.getGroupEvents(groupId, groupEvent)
                    .subscribe(
                        {
                            // Cached group info is dropped only after the events were fetched
                            // successfully.
                            ChatRepository.getInstance().deleteGroupInfo(groupId)
                            finishWithResult(jobParameters, false)
                        },
                        { finishWithResult(jobParameters, true) }
                    )
                    .addTo(jobDisposables)
                return true
            }
            "intent-action-handle-reply" -> {
                // The message is looked up on the calling thread before the coroutine starts, and
                // the callback captures it.
                val replyMessage = ChatRepository.getInstance().getMessageInChat(messageId, chatId)

                scope.launch {
                    if (replyMessage != null) {
                        val callback = object : MediaTransferManager.TransferCallback {
                            override fun onResult(fail: Boolean) {
                                // On a failed transfer, chat media is deleted only when the
                                // message reports no chat id. Either way the job ends with a flag
                                // of fail.not(), so fail=true gives false: no reschedule and the
                                // record is deleted.
                                if (fail && !replyMessage.hasChatId()) {
                                    disposableBag.deleteChatMedia(this@NetworkJobService, replyMessage.chatId)
                                }
                                finishWithResult(jobParameters, fail.not())
                            }
                        }
                        replyManager.uploadMessageAsync(replyMessage, scope, callback)
                    } else {
                        finishWithResult(jobParameters, false)
                    }
                }
                return true
            }
            "intent-action-fetch-and-create-group" -> {
                val groupId = bundle.getString("extra-group-id")

                groupRepository.fetchGroupUsers(groupId!!)
                    .subscribe(
                        {
                            if (groupId != null) {
                                ChatRepository.getInstance().deleteGroupInfo(groupId)
                            }

                            finishWithResult(jobParameters, groupId == null)
                        },
                        { finishWithResult(jobParameters, true) }
                    )
                    .addTo(jobDisposables)
                return true
            }
            "intent-action-fetch-user-groups" -> {
                // Finishes at once without doing any network work, which still removes the job
                // record.
                finishWithResult(jobParameters, false)
                return true
            }
        }

        // 其余动作：按 messageId/chatId 取出消息并上传
        scope.launch {
            val replyMessage = ChatRepository.getInstance()
                    .getMessageInChat(messageId, chatId)

            if (replyMessage != null) {
                val callback = object : MediaTransferManager.TransferCallback {
                    override fun onResult(fail: Boolean) {
                        finishWithResult(jobParameters, fail.not())
                    }
                }

                replyManager.uploadMessage(replyMessage, scope, callback)
            } else {
                finishWithResult(jobParameters, false)
            }
        }
        return true
    }

    /**
     * Returning true asks JobScheduler to reschedule the job that was stopped. Rx subscriptions
     * and coroutines are torn down so that no late callback calls jobFinished on a stopped job.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {
        val jobID = jobParameters.jobId
        val isVoiceMessage = isVoiceMessageState(jobParameters)
        ChatRepository.getInstance().getVoiceMessagePath(jobID, isVoiceMessage)
        cancelJobs()
        jobDisposables.clear()
        return true
    }

    companion object {
        @JvmStatic
        fun cancelPendingJob(voiceMessageId: String?) {
            // A result of -1 means no stored job number was found for this id, so nothing is
            // cancelled.
            val num: Int =
                ChatRepository.getInstance().getVoiceMessageNumber(voiceMessageId, false)
            if (num != -1) {
                JobSchedulerHelper.getScheduler().cancel(num)
            }
        }

        @JvmStatic
        fun enqueueJob(context: Context?, messageId: String?, bundle: PersistableBundle) {
            val serviceName =
                ComponentName(context!!, NetworkJobService::class.java)

            val isVoiceMessageState = bundle
                .getString("action-type") == "intent-action-update-voice-message-state"
            // The record is saved before scheduling, and its type becomes the JobInfo id, so
            // onStopJob and cancelPendingJob can map back to it.
            val jobRecord = Preference2(messageId, isVoiceMessageState)
            ChatRepository.getInstance().saveJobRecord(jobRecord)
            val jobId = jobRecord.type

            val builder = JobInfo.Builder(
                jobId,
                serviceName
            )
                .setMinimumLatency(1)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(bundle)
            val allPendingJobs: List<JobInfo> =
                JobSchedulerHelper.getScheduler().getAllPendingJobs()
            // When 95 or more jobs are pending, nothing is scheduled, but the record saved above
            // is kept.
            if (allPendingJobs.size < 95)
                JobSchedulerHelper.getScheduler().schedule(builder.build())
        }
    }

    fun getReplyManager(): MediaTransferManager {
        return replyManager
    }
}
