package app.strategy;

import java.util.concurrent.ThreadLocalRandom;

/** Random bits from the current thread's generator. */
public class DefaultStrategy extends Strategy {
    @Override
    public int nextBits(int bitCount) {
        return bitCount == 0 ? 0 : ThreadLocalRandom.current().nextInt() >>> (32 - bitCount);
    }
}
