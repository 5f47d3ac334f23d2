/*
 * Makes the ids of new messages: 20 characters that sort by creation time, 8 for the time in
 * milliseconds and 12 random ones, drawn from an alphabet in ASCII order so that a later id
 * always sorts after an earlier one.
 */
package app.media;

import java.security.SecureRandom;

public class IdProvider {
    public static final IdGenerator idGenerator = new IdGenerator();

    public static class IdGenerator {
        private static final String ALPHABET =
                "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        private final SecureRandom random = new SecureRandom();

        /** Takes the time and random part of the next id. */
        public synchronized Id nextId() {
            int[] randomPart = new int[12];
            for (int i = 0; i < randomPart.length; i++) {
                randomPart[i] = random.nextInt(ALPHABET.length());
            }
            return new Id(System.currentTimeMillis(), randomPart);
        }
    }

    public static class Id {
        private final long time;
        private final int[] randomPart;

        Id(long time, int[] randomPart) {
            this.time = time;
            this.randomPart = randomPart;
        }

        public String generate() {
            char[] chars = new char[20];
            long t = time;
            for (int i = 7; i >= 0; i--) {
                chars[i] = IdGenerator.ALPHABET.charAt((int) (t % 64));
                t /= 64;
            }
            for (int i = 0; i < 12; i++) {
                chars[8 + i] = IdGenerator.ALPHABET.charAt(randomPart[i]);
            }
            return new String(chars);
        }
    }
}
