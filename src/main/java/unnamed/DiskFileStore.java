/*
 * Declares a store that maps Glide keys to files, with a nested file filter callback and a factory
 * that creates stores.
 */
package unnamed;

import com.bumptech.glide.load.Key;

import java.io.File;

public interface DiskFileStore {
   File getFile(Key key);

   void visit(Key key, FileFilter filter);

   void store(Key key);

   interface FileFilter {
      boolean accept(File file);
   }

   interface Factory {
      DiskFileStore create();
   }
}
