package download.task;

/**
 * Block size of a file transfer by the "version" a file message carries
 * (OfflineFileMessageContent.getVersion()): version n means blocks of n MiB; no version, or one
 * that is not a positive number, means the first version, 1 MiB blocks.
 */
public class BlockSizeVersion {

    /**
     * 1024 * 1024 = 1,048,576, which fits in int arithmetic before widening to long.
     */
    private static final long MIB = 1024 * 1024;

    public static long toBlockSize(String version) {
        if (version != null) {
            try {
                // The text is trimmed, so " 2 " means 2 MiB. "0", "-3" and "abc" all fall back to
                // 1 MiB.
                long n = Long.parseLong(version.trim());
                if (n > 0) {
                    // For example, "4" gives 4 × 1,048,576 = 4,194,304 bytes.
                    return n * MIB;
                }
            } catch (NumberFormatException e) {
                // falls back to the first version below
            }
        }
        return MIB;
    }
}
