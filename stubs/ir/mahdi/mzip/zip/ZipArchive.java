// Stand-in for Mzip's ZipArchive: unzipping handed to zip4j, with the password used for encrypted entries.
package ir.mahdi.mzip.zip;

import net.lingala.zip4j.ZipFile;

import java.io.IOException;

public final class ZipArchive {

    private ZipArchive() {
    }

    /** Extracts every entry of zipFilePath under destinationPath; an empty or null password means none. */
    public static void unzip(String zipFilePath, String destinationPath, String password) throws IOException {
        try (ZipFile zipFile = password == null || password.isEmpty()
                ? new ZipFile(zipFilePath)
                : new ZipFile(zipFilePath, password.toCharArray())) {
            zipFile.extractAll(destinationPath);
        }
    }
}
