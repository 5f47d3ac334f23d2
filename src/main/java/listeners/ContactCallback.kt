/*
 * The Save and Add buttons of a shared contact card row: save the contact to the address book, or
 * open the contact's numbers to chat with them.
 */
package listeners

import com.devlomi.fireapp.model.realms.ItemGroup

interface ContactCallback {
    fun onSave(contact: ItemGroup?)
    fun onAdd(contact: ItemGroup?)
}
