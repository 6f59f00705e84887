/*
 * Holds journal entries in a linked list ordered by timestamp, oldest first. Only add is changed:
 * it scans back from the tail and inserts after the last entry with an earlier timestamp.
 */
package ad.journal

import java.util.LinkedList

internal class EntryQueue : LinkedList<EventJournal.Entry>()
{
    override val size: Int
        get() = super.size

    override fun contains(element: EventJournal.Entry): Boolean {
        return super.contains(element)
    }

    override fun remove(element: EventJournal.Entry): Boolean {
        return super.remove(element)
    }

    override fun indexOf(element: EventJournal.Entry): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: EventJournal.Entry): Int {
        return super.lastIndexOf(element)
    }

    // Inserts so that entries stay ordered by timestamp
    override fun add(element: EventJournal.Entry): Boolean {
        var i = lastIndex
        // With timestamps [1, 3, 5], adding 3 stops at index 0 and inserts at 1, so a new entry
        // goes before existing entries with the same timestamp.
        while (i >= 0 && this[i].timestamp >= element.timestamp) --i
        add(i + 1, element)
        return true
    }
}
