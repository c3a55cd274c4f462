/*
 * Copies the plugin's bundled files out of its own jar into the data folder on disk. It finds the
 * jar through Main's code source and reads it as a zip stream, entry by entry.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import java.io.File;
import java.io.IOException;
import java.security.CodeSource;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

public class ResourceUtil
{
    /**
     * Creates dataPath/folder and copies into it every file the plugin jar holds under folder, keeping the files that
     * are already there.
     */
    public static void saveResources(String dataPath, String folder) throws IOException
    {
        // Runs before the code-source check, so the folder exists after any call, even one that
        // copies nothing.
        new File(dataPath, folder).mkdirs();
        CodeSource codeSource = Main.class.getProtectionDomain().getCodeSource();
        // With no code source the jar's location is unknown, so nothing is copied.
        if (codeSource == null)
            return;

        // Zip entry names use '/', so a platform separator in folder is turned into '/'. The
        // trailing '/' stops folder "lang" from also matching entries under "language/".
        String prefix = folder.replace(File.separatorChar, '/') + "/";
        try (ZipInputStream zipStream = new ZipInputStream(codeSource.getLocation().openStream()))
        {
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null)
            {
                if (entry.isDirectory() || !entry.getName().startsWith(prefix))
                    continue;
                // The entry's full name, folder included, is resolved under dataPath, so
                // "lang/en.yml" lands at dataPath/lang/en.yml.
                File file = new File(dataPath, entry.getName());
                // Reads from a ZipInputStream stop at the end of the current entry, so only this
                // entry's bytes are written.
                if (!file.exists())
                    FileUtils.copyToFile(zipStream, file);
            }
        }
    }
}
