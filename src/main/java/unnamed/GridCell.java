package unnamed;

/**
 * One token of a TextTypewriter: its kind and its character or colour value.
 */
class GridCell
{
    int kind;
    int value;
    private final TextTypewriter grid;
    
    public GridCell(final TextTypewriter grid, final int kind, final int value) {
        this.grid = grid;
        this.kind = kind;
        this.value = value;
    }
}
