/*
 * Stand-in for the host platform's temp-file cache: a file is written to a temp folder (the setting
 * "tempfile.dir", else a new folder under the system's temp folder), in a folder of its own, and its
 * path is recorded (tempFile); its URL is relative, "tempfile/<id>/<name>". Files are not expired.
 */
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import kd.bos.host.Host;

public class TempFileCache {

    private Path folder;

    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        try {
            if (folder == null) {
                String dir = System.getProperty("tempfile.dir");
                folder = dir == null ? Files.createTempDirectory("tempfile") : Files.createDirectories(Path.of(dir));
            }
            String id = UUID.randomUUID().toString();
            Path file = Files.createDirectories(folder.resolve(id)).resolve(name);
            Files.copy(in, file);
            Host.record("tempFile", "path", file.toString());
            return "tempfile/" + id + "/" + name;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
