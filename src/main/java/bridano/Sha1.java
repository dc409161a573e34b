/*
 * Computes the SHA-1 digest of a string's default-encoding bytes: it packs them big-endian into
 * 32-bit words, appends the 0x80 marker and the bit length, then runs the 80-round compression
 * over each 16-word block and writes the five state words into the caller's array, which must hold
 * at least five.
 */
package bridano;

/**
 * Minimal SHA-1 implementation for {@code String} input, hashing the bytes of
 * the platform's default encoding.
 */
public final class Sha1 {
    /**
     * Helper for rotating left for 32-bit integers.
     */
    private static int rotateLeft(int value, int steps) {
        return (value << steps) | (value >>> 32 - steps);
    }

    /**
     * Calculates SHA-1 for the given string and writes the result into the
     * provided five-word output array.
     */
    public static void sha1(String text, int[] hashWords) {
        byte[] bytes = text.getBytes();
        // Rounds up to whole 16-word blocks with room for the marker and length: 3 bytes give
        // ((3+8)>>6)+1 = 1 block of 16 words, while 56 bytes give (64>>6)+1 = 2 blocks.
        int[] padded = new int[((bytes.length + 8) >> 6) + 1 << 4];

        int idx;
        for (idx = 0; idx < bytes.length; ++idx) {
            // Byte idx lands in word idx/4, shifted so the first byte of each word is the most
            // significant; byte 5 goes to word 1 at shift 16.
            padded[idx >> 2] |= (bytes[idx] & 0xFF) << 24 - idx % 4 * 8;
        }

        // idx equals the byte count here, so the 0x80 marker lands directly after the last byte.
        padded[idx >> 2] |= 128 << 24 - idx % 4 * 8;
        padded[padded.length - 1] = bytes.length * 8;
        int[] scheduleWords = new int[80];
        int stateA = 1732584193;
        int stateB = -271733879;
        int stateC = -1732584194;
        int stateD = 271733878;
        int stateE = -1009589776;

        for (int chunkStart = 0; chunkStart < padded.length; chunkStart += 16) {
            int prevA = stateA;
            int prevB = stateB;
            int prevC = stateC;
            int prevD = stateD;
            int prevE = stateE;

            // Rounds 16 to 79 expand the block into the message schedule, and the five state words
            // shift one position each round.
            for (int round = 0; round < 80; ++round) {
                if (round < 16) {
                    scheduleWords[round] = padded[chunkStart + round];
                } else {
                    scheduleWords[round] = rotateLeft(scheduleWords[round - 3] ^ scheduleWords[round - 8] ^ scheduleWords[round - 14] ^ scheduleWords[round - 16], 1);
                }

                int sum = rotateLeft(stateA, 5) + stateE + scheduleWords[round];
                int stage;
                int constant;
                if (round < 20) {
                    stage = stateB & stateC | ~stateB & stateD;
                    constant = 1518500249;
                } else if (round < 40) {
                    stage = stateB ^ stateC ^ stateD;
                    constant = 1859775393;
                } else if (round < 60) {
                    stage = stateB & stateC | stateB & stateD | stateC & stateD;
                    constant = -1894007588;
                } else {
                    stage = stateB ^ stateC ^ stateD;
                    constant = -899497514;
                }

                stateE = stateD;
                stateD = stateC;
                stateC = rotateLeft(stateB, 30);
                stateB = stateA;
                stateA = sum + stage + constant;
            }

            // Adding the pre-block state feeds each block's result into the next block.
            stateA += prevA;
            stateB += prevB;
            stateC += prevC;
            stateD += prevD;
            stateE += prevE;
        }

        hashWords[0] = stateA;
        hashWords[1] = stateB;
        hashWords[2] = stateC;
        hashWords[3] = stateD;
        hashWords[4] = stateE;
    }
}
