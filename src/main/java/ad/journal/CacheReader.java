package ad.journal;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Handle over one journal entry; it counts as open only while the entry's editing flag is set, and
 * both abort and remove clear it.
 */
public final class CacheReader implements EventJournal.EntryHandle {
   @NotNull
   public final String data;
   public final EventJournal journal;
   public final EventJournal.Entry entry;

   public CacheReader(EventJournal journal, EventJournal.Entry entry) {
      this.journal = journal;
      this.entry = entry;
      this.entry.getTimestamp();
      // The data is read once here, so later changes to the entry do not show through getData.
      this.data = this.entry.getData2();
   }

   public final void checkNotClosed() {
      if(!this.entry.isEditing()) {
         throw new IllegalStateException("Reader is already closed");
      }
   }

   @Override
   public void abort() {
      EventJournal.checkOpen(this.journal);
      this.checkNotClosed();
      this.entry.setEditing(false);
   }

   @NotNull
   @Override
   public String getData() {
      return this.data;
   }

   @Override
   public void remove() throws IOException {
      EventJournal.checkOpen(this.journal);
      this.checkNotClosed();
      // The entry may already be gone from the journal; a negative index skips removal but the
      // handle still closes.
      int index = EventJournal.getEntries(this.journal).indexOf(this.entry);
      if(index >= 0) {
         EventJournal.removeEntry(this.journal, index);
      }

      this.entry.setEditing(false);
   }
}
