/*
 * Background thread that auto-scrolls a Display until the owner's scroll thread is cleared or the
 * position stops changing. The constructor turns a signed rate into a step size and a delay
 * between steps, in one of two modes. Smooth mode moves the input handler's current value between
 * 0 and max minus min; dot mode scrolls its offset left or right by a number of dots. In both
 * modes a negative rate moves forward or right, each step repaints the owner, and scrolling stays
 * disabled on Display while the thread runs.
 */
package unnamed;

final class ScrollThread extends Thread
{
    private int stepSize;
    private int delayMs;
    private boolean forward;
    private boolean smooth;
    private int dotStep;
    private final Display owner;

    public ScrollThread(final Display owner, final boolean useSmooth, final double rate)
    {
        super();
        this.stepSize = 1;
        this.delayMs = 0;
        this.forward = true;
        this.smooth = true;
        this.dotStep = 1;
        this.owner = owner;
        this.smooth = useSmooth;
        if (useSmooth)
        {
            final double a = Math.abs(rate);
            final double total = owner.getTotal();
            final double tickStep = total / Display.getDotsPerPage(owner);
            int stepSize = 1;
            int delay = 0;
            // Example: total 1000 and 200 dots per page give tickStep 5. A rate of 12 gives
            // stepSize 2 with no delay, while a rate of 2 keeps stepSize 1 and sleeps (int)(1000 /
            // 2 - 200) = 300 ms between steps.
            if (a > tickStep)
            {
                stepSize = (int)(a / tickStep);
            }
            else
            {
                delay = (int)(total / a - Display.getDotsPerPage(owner));
                if (delay < 0)
                {
                    delay = 0;
                }
            }
            // A negative rate makes the step positive, so the current value increases.
            this.forward = (rate < 0.0);
            this.stepSize = stepSize;
            this.delayMs = delay;
        }
        else
        {
            final double step = 1.0 / Display.getDotsPerPage(owner);
            // Rates below one dot per page move a single dot each tick, with the delay stretched
            // to match: 200 dots per page and rate 0.002 give (int)(500 - 200) = 300 ms. A rate of
            // 0 divides to infinity, which the int cast turns into Integer.MAX_VALUE.
            if (Math.abs(rate) < step)
            {
                if (rate < 0.0)
                {
                    this.dotStep = 1;
                }
                else
                {
                    this.dotStep = -1;
                }
                this.delayMs = (int)(1.0 / Math.abs(rate) - Display.getDotsPerPage(owner));
                if (this.delayMs < 0)
                {
                    this.delayMs = 0;
                }
            }
            else
            {
                // Faster rates move several dots each tick with no delay; for example, rate 0.02
                // with 200 dots per page gives 4 dots.
                final int dots = (int)(Math.abs(rate) * Display.getDotsPerPage(owner));
                if (rate < 0.0)
                {
                    this.dotStep = dots;
                }
                else
                {
                    this.dotStep = dots * -1;
                }
                this.delayMs = 0;
            }
            System.out.println("scrollDots=" + this.dotStep);
            System.out.println("interval=" + this.delayMs);
        }
    }

    @Override
	public final void run()
    {
        // Cleared for the whole run and restored in the finally block, whether the loop ends
        // normally or by exception.
        Display.setScrolling(false);
        try
        {
            if (this.smooth)
            {
                int step = this.stepSize;
                if (!this.forward)
                {
                    step *= -1;
                }
                // Setting the owner's scroll thread to null from elsewhere stops this loop after
                // the current step.
                while (Display.getScrollThread(this.owner) != null)
                {
                    final InputHandler inputHandler = this.owner.getInputHandler();
                    final int cur = inputHandler.getCurrent();
                    // The upper bound is max minus min, floored at 0, and next is clamped into
                    // that range; at either bound cur equals next, which ends the scroll.
                    int max = inputHandler.getMax() - inputHandler.getMin();
                    if (max < 0)
                    {
                        max = 0;
                    }
                    int next = cur + step;
                    if (next < 0)
                    {
                        next = 0;
                    }
                    if (next >= max)
                    {
                        next = max;
                    }
                    if (cur == next)
                    {
                        Display.setScrollThread(this.owner, null);
                        return;
                    }
                    inputHandler.setCurrent(next);
                    this.owner.paint(this.owner.getGraphics());
                    if (this.delayMs > 0)
                    {
                        // An interrupted sleep is caught below and ends the thread silently.
                        Thread.sleep(this.delayMs);
                    }
                }
            }
            else
            {
                while (Display.getScrollThread(this.owner) != null)
                {
                    final InputHandler inputHandler = this.owner.getInputHandler();
                    final int before = inputHandler.getOffset();
                    if (this.dotStep < 0)
                    {
                        inputHandler.scrollLeft(Math.abs(this.dotStep));
                    }
                    else
                    {
                        inputHandler.scrollRight(Math.abs(this.dotStep));
                    }
                    // An unchanged offset means the edge was reached, so the thread clears itself
                    // and stops.
                    if (before == inputHandler.getOffset())
                    {
                        Display.setScrollThread(this.owner, null);
                        return;
                    }
                    this.owner.paint(this.owner.getGraphics());
                    if (this.delayMs > 0)
                    {
                        Thread.sleep(this.delayMs);
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
        finally
        {
            Display.setScrolling(true);
        }
    }
}
