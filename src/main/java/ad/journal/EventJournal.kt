/*
 * Keeps a queue of timestamped string events, bounded by total data length and age, and mirrors it
 * in an append-only journal file. The constructor first recovers a leftover backup file. It then
 * either replays the journal to restore entries, size and opCount, or writes a fresh journal when
 * none exists or the journal fails to parse. addEntry and removeEntryAt update memory and append
 * an ADDED or REMOVED line. trimToSize drops expired and oldest entries and compacts the journal
 * once enough removals have piled up. Every mutating call, and edit, needs the writer to be open.
 */
package ad.journal

import android.text.format.DateUtils
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class EventJournal(directory: String, val maxSize: Long = 4194304L, val maxAge: Long = DateUtils.DAY_IN_MILLIS) {
    val directory = File(directory)
    val journalFile = File(this.directory, "event_journal")
    val tempFile = File(this.directory, "event_journal.tmp")
    val backupFile = File(this.directory, "event_journal.bkp")

    val entries = EntryQueue()
    var size = 0L
        private set
    var opCount = 0
    var journalWriter: BufferedWriter? = null

    init {
        if (!this.directory.exists() && !this.directory.mkdirs())
            throw IOException("Failed to create the cache directory [path = ${this.directory}]")
        // A backup survives only from an interrupted rebuild. If the journal also exists, the
        // journal wins; otherwise the backup becomes the journal.
        if (backupFile.exists()) {
            if (journalFile.exists())
                backupFile.delete()
            else
                backupFile.renameTo(journalFile)
        }
        if (journalFile.exists()) {
            try {
                readJournal()
                journalWriter = journalFile.openWriter(append = true)
            } catch (ex: IOException) {
                System.err.println("$journalFile is corrupt, removing :: $ex")
                journalFile.delete()
                entries.clear()
                rebuildJournal()
            }
        } else {
            rebuildJournal()
        }
    }

    class Entry(val timestamp: Long, val data: String) {
        /**
         * Size counts characters of data, not encoded bytes.
         */
        val size = data.length.toLong()
        /**
         * Set by edit so the same entry is not handed out twice while in use.
         */
        var editing = false

        /**
         * Value equality lets a replayed REMOVED line match the separate Entry object created from
         * its ADDED line.
         */
        override fun equals(other: Any?): Boolean {
            return this === other ||
                    other is Entry && timestamp == other.timestamp && data == other.data
        }

        override fun hashCode(): Int {
            return timestamp.hashCode() * 31 + data.hashCode()
        }

        override fun toString(): String {
            return "Entry(timestamp=$timestamp, data=$data)"
        }
    }

    interface EntryHandle {
        val data: String
        @Throws(IOException::class)
        fun remove()
        fun abort()
    }

    fun trimToSize() {
        checkNotClosed()
        // Entries are sorted oldest first, so index 0 is always the next candidate, first for age
        // and then for size.
        while (!entries.isEmpty() && isExpired(entries[0].timestamp))
            removeEntryAt(0)
        while (!entries.isEmpty() && size > maxSize)
            removeEntryAt(0)
        if (needsRebuild()) rebuildJournal()
    }

    fun needsTrim(): Boolean {
        if (!entries.isEmpty() && (isExpired(entries[0].timestamp) || size > maxSize))
            return true
        return needsRebuild()
    }

    fun edit(): EntryHandle? {
        checkNotClosed()
        // Returns null when the queue is empty or every entry is already being edited.
        val entry = entries.find { !it.editing } ?: return null
        entry.editing = true
        return CacheReader(this, entry)
    }

    fun addEntry(timestamp: Long, data: String) {
        checkNotClosed()
        val entry = Entry(timestamp, data)
        entries.add(entry)
        size += entry.size
        journalWriter!!.apply {
            writeLine("$timestamp $data ADDED").flush()
        }
    }

    fun removeEntryAt(index: Int) {
        checkNotClosed()
        val entry = entries.removeAt(index)
        size -= entry.size
        // Only removals are counted; opCount measures journal lines that no longer back a live
        // entry.
        opCount++
        journalWriter!!.apply {
            writeLine("${entry.timestamp} ${entry.data} REMOVED").flush()
        }
    }

    fun checkNotClosed() {
        if (journalWriter == null)
            throw IllegalArgumentException("Cache is already closed")
    }

    // Rebuild once removed lines are numerous and outnumber the live entries
    private fun needsRebuild(): Boolean = opCount >= 1000 && opCount >= entries.size

    private fun isExpired(timestamp: Long): Boolean {
        val age = System.currentTimeMillis() - timestamp
        // A timestamp in the future gives a negative age and counts as expired. With maxAge of one
        // day, an entry 25 hours old is expired.
        return 0 > age || maxAge < age
    }

    // Line format: "<timestamp> <data> ADDED" or "<timestamp> <data> REMOVED"
    private fun replayLine(line: String) {
        // The timestamp ends at the first space and the status starts after the last space, so
        // data may contain spaces. For example, "17 a b ADDED" gives timestamp 17, data "a b" and
        // a 5-character suffix.
        val start = line.indexOf(' ')
        if (start == -1) throw IOException("unexpected journal line: $line")
        val timestamp = try {
            line.substring(0, start).toLong()
        } catch (nfe: NumberFormatException) {
            throw IOException("unexpected journal line: $line")
        }

        val dataStart = start + 1
        val end = line.lastIndexOf(' ')
        if (end == -1 || dataStart >= end) throw IOException("unexpected journal line: $line")
        val data = line.substring(dataStart, end)
        when (line.length - end - 1) {
            5 -> if (line.endsWith("ADDED")) {
                entries.add(Entry(timestamp, data))
                return
            }
            7 -> if (line.endsWith("REMOVED")) {
                // A REMOVED line with no matching entry is ignored here rather than treated as
                // corrupt.
                entries.remove(Entry(timestamp, data))
                return
            }
        }

        throw IOException("unexpected journal line: $line")
    }

    private fun readJournal() {
        journalFile.bufferedReader().use {
            val magic = it.readLine()
            val version = it.readLine()
            // The header is the magic line followed by a blank line, matching what rebuildJournal
            // writes.
            if (JOURNAL_MAGIC != magic
                || !version.isBlank()) {
                throw IOException(
                    "unexpected journal header: [\"$magic\", \"$version\"]"
                )
            }
            var lineCount = 0
            it.lineSequence().forEach { line ->
                replayLine(line)
                lineCount++
            }
            entries.forEach {
                this.size += it.size
            }
            // For example, 10 replayed lines with 4 live entries give opCount 6.
            opCount = lineCount - entries.size
        }

        // A leftover temp file comes from a rebuild that never reached its rename, so it is
        // discarded.
        if (tempFile.exists()) {
            tempFile.delete()
        }
    }

    private fun rebuildJournal() {
        // The old writer must be closed before the journal file is renamed and replaced.
        journalWriter?.close()
        // The full snapshot goes to the temp file first. The old journal is kept as a backup
        // during the swap, so a crash leaves either file for the constructor to recover.
        tempFile.bufferedWriter().use {
            it.writeLine(JOURNAL_MAGIC)
                .newLine()
            entries.forEach { entry ->
                it.writeLine("${entry.timestamp} ${entry.data} ADDED")
            }
        }

        if (journalFile.exists()) {
            deleteFile(backupFile)
            journalFile.renameTo(backupFile)
        }
        tempFile.renameTo(journalFile)

        deleteFile(backupFile)
        journalWriter = journalFile.openWriter(append = true)
        // The new journal holds only ADDED lines for live entries, so no stale lines remain.
        opCount = 0
    }

    private fun deleteFile(file: File) {
        if (file.exists() && !file.delete())
            throw IOException("Failed to delete the file($file)")
    }

    private fun BufferedWriter.writeLine(line: String): BufferedWriter {
        write(line)
        newLine()
        return this
    }

    private fun File.openWriter(append: Boolean): BufferedWriter {
        return FileOutputStream(this, append).bufferedWriter()
    }

    companion object {
        private const val JOURNAL_MAGIC = "com.kakao.ad.signature.v1"
    }
}
