/*
 * Computes a block-based hash of a file or stream. The input is cut into 4 MiB blocks and each
 * block is hashed with SHA-1. The block digest is used as it is when there is one block, and the
 * block digests are SHA-1 hashed together when there are more. A one-byte type prefix is then
 * added and the result is encoded as URL-safe Base64. hashFile opens the file and passes its
 * length to hashStream, which calls sha1Block for each block and combineBlockHashes once at the
 * end.
 */
package com.dalvozo.worm.helper.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 计算七牛存储中文件的hash
 */
public class FileHashUtil {

    private static final int BLOCK_SIZE = 1024 * 1024 * 4;
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'};

    public static String hashFile(File file) throws IOException {
        try (InputStream inStream = new FileInputStream(file)) {
            return hashStream(inStream, file.length());
        }
    }

    /**
     * Feeds chunkSize bytes into one digest, in pieces no larger than the buffer. Example: a 4 MiB
     * block read through the 64 KiB buffer takes 64 passes. Returns null if SHA-1 is unavailable.
     */
    private static byte[] sha1Block(byte[] readBuffer, InputStream inStream, int chunkSize) throws IOException {
        byte[] sha1;
        try {
            MessageDigest md = MessageDigest.getInstance("sha-1");
            int gotSize = readBuffer.length;
            while (chunkSize != 0) {
                if (gotSize > chunkSize) {
                    gotSize = chunkSize;
                }
                inStream.read(readBuffer, 0, gotSize);
                md.update(readBuffer, 0, gotSize);
                chunkSize -= gotSize;
            }
            sha1 = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        return sha1;
    }

    private static String combineBlockHashes(byte[][] blockHashes) {
        byte[] retBuffer = null;
        // A single-block input uses its digest directly; more blocks get a digest of their
        // concatenated 20-byte block digests.
        if (blockHashes.length == 1) {
            retBuffer = blockHashes[0];
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("sha-1");
                for (byte[] hash : blockHashes) {
                    md.update(hash);
                }
                retBuffer = md.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }
        // The prefix byte records which of the two forms was used.
        int hashType;
        if (blockHashes.length == 1) {
            hashType = 0x16;
        } else {
            hashType = 0x96;
        }
        byte[] retBytes = new byte[retBuffer.length + 1];
        retBytes[0] = (byte) hashType;
        System.arraycopy(retBuffer, 0, retBytes, 1, retBuffer.length);
        return Base64Util.encode(retBytes);
    }

    /**
     * totalSize alone sets the block count, so it must equal the number of bytes the stream will
     * deliver. A size of zero returns a fixed constant without reading the stream.
     */
    public static String hashStream(InputStream inStream, long totalSize) throws IOException {
        if (totalSize == 0) {
            return "Fto5o-5ea0sNMlW_75VgGJCv2AcJ";
        }

        byte[] readBuffer = new byte[65536];

        // Ceiling division. Example: a 10 MiB input gives (10 + 4 − 1) / 4 = 3 blocks, of 4, 4 and
        // 2 MiB.
        int hashCount = (int) (totalSize + BLOCK_SIZE - 1) / BLOCK_SIZE;
        byte[][] blockHashes = new byte[hashCount][];
        for (int i = 0; i < hashCount; i++) {
            long thisBlockSize = totalSize - (long) BLOCK_SIZE * (long) i;
            if (thisBlockSize > BLOCK_SIZE) {
                thisBlockSize = (long) BLOCK_SIZE;
            }
            blockHashes[i] = sha1Block(readBuffer, inStream, (int) thisBlockSize);
        }
        return combineBlockHashes(blockHashes);
    }
}
