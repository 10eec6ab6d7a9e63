/*
 * Turns accumulated delta into whole units at rate units per 1000 of delta, carrying the leftover
 * fraction between calls so none is lost.
 */
package unnamed;

public class RateTimer {
    private int rate;
    private int remainder;
    private long elapsed;

    public static RateTimer create(int rate) {
        return new RateTimer(rate);
    }

    private RateTimer(int rate) {
        this.rate = rate;
        this.elapsed = 0L;
        this.remainder = 0;
    }

    public void reset() {
        this.elapsed = 0L;
        this.remainder = 0;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int advance(long delta) {
        this.elapsed += delta;

        // Example with rate 3: advance(500) reaches 1500, returns 1 and keeps 500; advance(200)
        // then reaches 1100, returns 1 and keeps 100. Below 1000, elapsed keeps growing and 0 is
        // returned.
        if (this.rate * this.elapsed + this.remainder >= 1000L) {
            int units = (int)((this.rate * this.elapsed + this.remainder) / 1000L);

            this.remainder = (int)(this.rate * this.elapsed + this.remainder - units * 1000);
            this.elapsed = 0L;

            return units;
        }

        return 0;
    }
}
