// Stand-in for the zip NIO file-system library that serves the "zip:" URI scheme. The app only
// names this class to pass its class loader to FileSystems.newFileSystem, which finds the "zip"
// provider through META-INF/services. This provider opens the archive with the runtime's own zip
// file system (jdk.zipfs), so the paths it returns belong to that file system.
package no.s11.zipfs;

import java.io.IOException;
import java.net.URI;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.AccessMode;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.spi.FileSystemProvider;
import java.util.Map;
import java.util.Set;

public class ZipFileSystem extends FileSystemProvider {
    @Override
    public String getScheme() {
        return "zip";
    }

    /** "zip:file:/dir/a.apk" opens /dir/a.apk; env "create"="true" creates a missing archive. */
    @Override
    public FileSystem newFileSystem(URI uri, Map<String, ?> env) throws IOException {
        return FileSystems.newFileSystem(archive(uri), env);
    }

    /**
     * Unlike the JDK's zip provider, which returns an archive's file system once newFileSystem has
     * opened it and throws FileSystemNotFoundException otherwise, this stub always throws
     * UnsupportedOperationException; getPath below also throws instead of resolving the part after
     * "!/".
     */
    @Override
    public FileSystem getFileSystem(URI uri) {
        throw new UnsupportedOperationException("open the archive with newFileSystem");
    }

    @Override
    public Path getPath(URI uri) {
        throw new UnsupportedOperationException("take paths from the archive's file system");
    }

    private static Path archive(URI uri) {
        return Paths.get(URI.create(uri.getSchemeSpecificPart()));
    }

    private static FileSystemProvider owner(Path path) {
        return path.getFileSystem().provider();
    }

    /**
     * Each operation goes to whatever provider owns the path, so a path outside any archive
     * reaches its own file system where the JDK's zip provider throws ProviderMismatchException.
     */
    @Override
    public SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs) throws IOException {
        return owner(path).newByteChannel(path, options, attrs);
    }

    @Override
    public DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter) throws IOException {
        return owner(dir).newDirectoryStream(dir, filter);
    }

    @Override
    public void createDirectory(Path dir, FileAttribute<?>... attrs) throws IOException {
        owner(dir).createDirectory(dir, attrs);
    }

    @Override
    public void delete(Path path) throws IOException {
        owner(path).delete(path);
    }

    @Override
    public void copy(Path source, Path target, CopyOption... options) throws IOException {
        owner(source).copy(source, target, options);
    }

    @Override
    public void move(Path source, Path target, CopyOption... options) throws IOException {
        owner(source).move(source, target, options);
    }

    @Override
    public boolean isSameFile(Path path, Path path2) throws IOException {
        return owner(path).isSameFile(path, path2);
    }

    @Override
    public boolean isHidden(Path path) throws IOException {
        return owner(path).isHidden(path);
    }

    @Override
    public FileStore getFileStore(Path path) throws IOException {
        return owner(path).getFileStore(path);
    }

    @Override
    public void checkAccess(Path path, AccessMode... modes) throws IOException {
        owner(path).checkAccess(path, modes);
    }

    @Override
    public <V extends FileAttributeView> V getFileAttributeView(Path path, Class<V> type, LinkOption... options) {
        return owner(path).getFileAttributeView(path, type, options);
    }

    @Override
    public <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type, LinkOption... options) throws IOException {
        return owner(path).readAttributes(path, type, options);
    }

    @Override
    public Map<String, Object> readAttributes(Path path, String attributes, LinkOption... options) throws IOException {
        return owner(path).readAttributes(path, attributes, options);
    }

    @Override
    public void setAttribute(Path path, String attribute, Object value, LinkOption... options) throws IOException {
        owner(path).setAttribute(path, attribute, value, options);
    }
}
