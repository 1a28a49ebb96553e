package app.strategy;

/** A source of random bits. */
public abstract class Strategy {
    /** The next random value of bitCount bits. */
    public abstract int nextBits(int bitCount);
}
