/*
 * Encrypts a Message's text fields in place before it is sent: content, caption, the item group's
 * name and joined items, and the place location's name, address and coordinates. Every helper
 * builds the same SingleUidOrMultiple from the receiver and recipients and passes it, with the
 * message's encryption type, to the MessageEncryptor. encryptMessage must run first, because it
 * stores the caller's CoroutineScope, which each helper hands on. It also fixes the order of
 * steps: the first-half encryption reads the still-plain content, so content is overwritten last.
 */
package app.crypto

import kotlinx.coroutines.CoroutineScope

import app.media.ContentLimits
import app.media.RealmListConverter

import com.devlomi.fireapp.model.realms.ItemGroup
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.PlaceLocation

class MessageEncryptor2(private val encryptionHelper: MessageEncryptor) {

    /**
     * Set only by encryptMessage; reading it before that call throws
     * UninitializedPropertyAccessException, so the private helpers must not be called on their
     * own.
     */
    private lateinit var coroutineScope: CoroutineScope

    /**
     * Returns the group with its name encrypted and its joined items encrypted into
     * descriptionText, leaving itemsList as it was; null comes back when the message has no group.
     */
    private suspend fun encryptAttachment(message: Message): ItemGroup? {
        val itemGroup = message.itemGroup ?: return null
        val groupName = itemGroup.groupNameText

        // An empty recipient list becomes null, so SingleUidOrMultiple then carries only the
        // receiver uid.
        val uids = message.recipientUids?.takeIf { it.isNotEmpty() }
        val singleUidOrMultiple = SingleUidOrMultiple(
            uid = message.receiverId,
            uids = uids
        )

        if (groupName != null) {
            val encryptedGroupName = encryptionHelper.encrypt(
                this.coroutineScope,
                singleUidOrMultiple,
                groupName,
                message.encryptionType
            )
            itemGroup.groupNameText = encryptedGroupName
        }

        val itemsString = RealmListConverter.join(itemGroup.itemsList)
        // Null or blank joined items stop here, since both null != false and true != false hold,
        // so the group returns with only its name encrypted.
        if (itemsString?.isBlank() != false) return itemGroup

        val encryptedItems = encryptionHelper.encrypt(
            this.coroutineScope,
            singleUidOrMultiple,
            itemsString,
            message.encryptionType
        )
        itemGroup.descriptionText = encryptedItems

        return itemGroup
    }



    private suspend fun encryptContent(message: Message): String? {
        // Empty or missing content yields null, which encryptMessage then writes back as the
        // content.
        val textContent = message.content?.takeIf { it.isNotEmpty() } ?: return null
        val uids = message.recipientUids?.takeIf { it.isNotEmpty() }
        val singleUidOrMultiple = SingleUidOrMultiple(
            uid = message.receiverId,
            uids = uids
        )
        val encrypted = encryptionHelper.encrypt(
            coroutineScope,
            singleUidOrMultiple,
            textContent,
            message.encryptionType
        )
        return encrypted
    }

    private suspend fun encryptFirstHalf(message: Message): String? {
        val textContent = message.content?.takeIf { it.isNotEmpty() } ?: return null
        val uids = message.recipientUids?.takeIf { it.isNotEmpty() }
        val singleUidOrMultiple = SingleUidOrMultiple(
            uid = message.receiverId,
            uids = uids
        )
        // Integer division rounds down, so a 7-character text encrypts only its first 3
        // characters.
        val firstHalfText = textContent.take(textContent.length / 2)
        val encrypted = encryptionHelper.encrypt(
            coroutineScope,
            singleUidOrMultiple,
            firstHalfText,
            message.encryptionType
        )
        return encrypted
    }

    private suspend fun encryptLocation(message: Message): PlaceLocation? {
        val placeLocation = message.placeLocation ?: return null
        val uids = message.recipientUids?.takeIf { it.isNotEmpty() }
        val singleUidOrMultiple = SingleUidOrMultiple(
            uid = message.receiverId,
            uids = uids
        )
        val name = placeLocation.nameText
        if (!name.isNullOrEmpty()) {
            val encryptedName = encryptionHelper.encrypt(this.coroutineScope, singleUidOrMultiple, name, message.encryptionType)
            placeLocation.nameText = encryptedName
        }

        val address = placeLocation.addressText
        if (!address.isNullOrEmpty()) {
            val encryptedAddress = encryptionHelper.encrypt(
                this.coroutineScope,
                singleUidOrMultiple,
                address,
                message.encryptionType
            )
            placeLocation.addressText = encryptedAddress
        }
        placeLocation.latitudeValue
        val encryptedLat = encryptionHelper.encrypt(
            this.coroutineScope,
            singleUidOrMultiple,
            placeLocation.latitudeValue.toString(),
            message.encryptionType
        )
        // The encrypted latitude goes into alternateLabelText and the encrypted longitude into
        // secondaryInfoText; this method does not change the numeric coordinate fields.
        placeLocation.alternateLabelText = encryptedLat

        placeLocation.longitudeValue
        val encryptedLng = encryptionHelper.encrypt(
                this.coroutineScope,
            singleUidOrMultiple,
            placeLocation.longitudeValue.toString(),
            message.encryptionType
        )
        placeLocation.secondaryInfoText = encryptedLng

        return placeLocation
    }

    private suspend fun encryptCaption(message: Message): String? {
        // An empty caption returns null, so encryptMessage replaces it with null rather than with
        // an encrypted empty string.
        val caption = message.caption?.takeIf { it.isNotEmpty() } ?: return null
        val uids = message.recipientUids?.takeIf { it.isNotEmpty() }
        val singleUidOrMultiple = SingleUidOrMultiple(
            uid = message.receiverId,
            uids = uids
        )
        val encrypted = encryptionHelper.encrypt(
            coroutineScope,
            singleUidOrMultiple,
            caption,
            message.encryptionType
        )
        return encrypted
    }

    /**
     * Mutates and returns the same Message instance; content and caption with nothing to encrypt
     * end up null.
     */
    suspend fun encryptMessage(message: Message,original:CoroutineScope): Message {
        coroutineScope = original
        val encryptedContent = encryptContent(message)
        val encryptedCaption =  encryptCaption(message)
        message.caption = encryptedCaption

        message.itemGroup = encryptAttachment(
            message
        )


        message.placeLocation = encryptLocation(
            message
        )


        // The plain content is still in place here, so its first half can be encrypted separately
        if (message.isLongContent &&
            encryptedContent != null &&
            encryptedContent.length > ContentLimits.X
            ) {
            // The length test is made on the ciphertext, not the plain text, and isLongContent
            // must also hold before the first half is encrypted.
            val firstHalf = encryptFirstHalf(message)
            message.firstHalfContent = firstHalf
        }
        message.content = encryptedContent


        return message
    }
}
