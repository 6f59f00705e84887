/*
 * A read handle on one journal entry. It copies the entry's data when built and treats the entry's
 * editing flag as its open state. Both abort and remove first require the journal and this handle
 * to be open, then clear the flag. Any later abort or remove on the same handle therefore throws
 * IllegalStateException.
 */
package ad.journal;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class CacheReader implements EventJournal.EntryHandle {
   @NotNull
   public final String data;
   public final EventJournal journal;
   public final EventJournal.Entry entry;

   public CacheReader(EventJournal journal, EventJournal.Entry entry) {
      this.journal = journal;
      this.entry = entry;
      // The field is final, so getData keeps returning this value even if the entry's data changes
      // later.
      this.data = this.entry.getData();
   }

   /**
    * The handle counts as open only while the entry is still marked as editing.
    */
   public final void checkNotClosed() {
      if(!this.entry.getEditing()) {
         throw new IllegalStateException("Reader is already closed");
      }
   }

   @Override
   public void abort() {
      this.journal.checkNotClosed();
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
      this.journal.checkNotClosed();
      this.checkNotClosed();
      // The entry is located by index so that the journal's removeEntryAt does the removal. An
      // entry that is no longer listed gives -1 and is skipped, but the handle is still closed
      // below.
      int index = this.journal.getEntries().indexOf(this.entry);
      if(index >= 0) {
         this.journal.removeEntryAt(index);
      }

      this.entry.setEditing(false);
   }
}
