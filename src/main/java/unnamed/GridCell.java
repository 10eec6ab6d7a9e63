package unnamed;

/**
 * A grid position tied to its owning TextTypewriter.
 */
class GridCell
{
    int posX;
    int posY;
    private final TextTypewriter grid;
    
    public GridCell(final TextTypewriter grid, final int posX, final int posY) {
        this.grid = grid;
        this.posX = posX;
        this.posY = posY;
    }
}
