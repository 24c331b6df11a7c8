/*
 * Describes a file-extraction step for one session and pack, with an error code, file size, file
 * path and hash that the extraction loop's file extractor reads.
 */
package app.oblanex;

public final class FileExtractionTask extends ExtractionTask {
    public final int errorCode;
    public final long fileSize;
    public final String filePath;
    public final String fileHash;

    public FileExtractionTask(int sessionId, String packName, int errorCode, long fileSize, String filePath, String fileHash) {
        super(sessionId, packName);
        this.errorCode = errorCode;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.fileHash = fileHash;
    }
}
