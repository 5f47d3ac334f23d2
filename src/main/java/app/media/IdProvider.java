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
        private long lastTime;
        private int[] lastRandomPart;

        /** Takes the time and random part of the next id. */
        public synchronized Id nextId() {
            long now = System.currentTimeMillis();
            int[] randomPart = new int[12];
            if (lastRandomPart != null && now == lastTime) {
                System.arraycopy(lastRandomPart, 0, randomPart, 0, randomPart.length);
                int i = randomPart.length - 1;
                while (i >= 0 && randomPart[i] == ALPHABET.length() - 1) {
                    randomPart[i] = 0;
                    i--;
                }
                if (i >= 0) {
                    randomPart[i]++;
                }
            } else {
                for (int i = 0; i < randomPart.length; i++) {
                    randomPart[i] = random.nextInt(ALPHABET.length());
                }
            }
            lastTime = now;
            lastRandomPart = randomPart;
            return new Id(now, randomPart);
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
