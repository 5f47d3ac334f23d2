/*
 * Decrypts a message's fields in place through MessageDecryptor, using the message's own uid and
 * encryption type. decryptMessage runs one helper per field and writes each result back into the
 * same Message, which it then returns. A helper returns null when its field is missing or empty,
 * and that null is also written back.
 */
package app.crypto

import app.media.RealmListConverter
import com.devlomi.fireapp.model.realms.ItemGroup
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.PlaceLocation
import kotlinx.coroutines.CoroutineScope

class MessageContentDecryptor(private val decryptionHelper: MessageDecryptor) {


 /**
  * Set by decryptMessage on every call. Reading it before the first call throws
  * UninitializedPropertyAccessException.
  */
 private lateinit var coroutineScope: CoroutineScope

    private suspend fun decryptAttachment(
        message: Message
    ): ItemGroup? {
        val itemGroup = message.getItemGroup() ?: return null

        val caption = message.getItemGroup().getCaption()
        val name = itemGroup.getName()
        val uid = message.getUid()

        if (name != null) {
            // Name and caption are decrypted independently. A null name or caption is left as it
            // was on the item group.
            itemGroup.setName( decryptionHelper.decrypt(coroutineScope,uid!!, name, encryptionType = message.getEncryptionType()))
        }

        // The decrypted caption is a single string, which is wrapped into a RealmList before being
        // stored.
        if (caption != null) itemGroup.setCaptionList(RealmListConverter.toRealmList(
            decryptionHelper.decrypt(coroutineScope, uid!!, caption, encryptionType = message.getEncryptionType())))


        return itemGroup
    }

    private suspend fun decryptContent(message: Message): String? {
        val content = message.getContent()

        // Empty content counts as missing, so decryptMessage stores null here instead of
        // decrypting an empty string.
        if (content.isNullOrEmpty()) return null
        return decryptionHelper.decrypt(coroutineScope, message.getUid()!!, content, encryptionType = message.getEncryptionType())
    }

    private suspend fun decryptLocation(message: Message): PlaceLocation? {
        val placeLocation = message.getLocation() ?: return null
        val uid = message.getUid()

        val name = placeLocation.getName()
        if (!name.isNullOrEmpty())
            placeLocation.setName(
                decryptionHelper.decrypt(coroutineScope, uid!!, name, encryptionType = message.getEncryptionType())
            )


        val caption = placeLocation.getAddress()
        if (!caption.isNullOrEmpty())
            placeLocation.setAddress(
                decryptionHelper.decrypt(coroutineScope, uid!!, caption, encryptionType = message.getEncryptionType())
            )


        val lat = placeLocation.getLatStr()
        lat?.let {
            val decrypted = decryptionHelper.decrypt(coroutineScope, uid!!, it, encryptionType = message.getEncryptionType())
            placeLocation.setLatStr(decrypted)
            placeLocation.setLat(decrypted.toDouble())
        }


        val lng = placeLocation.getLngStr()
        lng?.let {
            val decrypted = decryptionHelper.decrypt(coroutineScope, uid!!, it, encryptionType = message.getEncryptionType())
            placeLocation.setLngStr(decrypted)
            placeLocation.setLng(decrypted.toDouble())
        }


        return placeLocation
    }

    private suspend fun decryptCaption(message: Message): String? {
        val caption = message.getCaption()
        if (caption.isNullOrEmpty())
            return null
        return decryptionHelper.decrypt(coroutineScope, message.getUid()!!, caption, encryptionType = message.getEncryptionType())
    }

    private suspend fun decryptSubject(message: Message): String? {
        val subject = message.getSubject()
        if (subject.isNullOrEmpty())
            return null
        return decryptionHelper.decrypt(coroutineScope, message.getUid()!!, subject, encryptionType = message.getEncryptionType())
    }



    suspend fun decryptMessage(message: Message,coroutineScope:CoroutineScope):Message{
        // This must be assigned before any helper runs, because every helper passes this field to
        // decrypt.
        this.coroutineScope=coroutineScope

        message.setContent(decryptContent(message))

        message.setSubject(decryptSubject(message))

        message.setItemGroup(decryptAttachment(message))

        message.setLocation(decryptLocation(message))

        message.setCaption(decryptCaption(message))

        return message
    }

}
