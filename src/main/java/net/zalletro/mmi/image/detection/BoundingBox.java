package net.zalletro.mmi.image.detection;

/**
 * The bounding box of a detected object, given by its upper left (x1, y1) and
 * lower right (x2, y2) corner. The box (0,0,0,0) stands for "no object".
 */
public class BoundingBox {
    protected int x1 = 0;
    protected int y1 = 0;
    protected int x2 = 0;
    protected int y2 = 0;

    /**
     * Creates an empty bounding box (0,0,0,0).
     */
    public BoundingBox() {
    }

    /**
     * Creates a bounding box with the given corners.
     */
    public BoundingBox(int x1, int y1, int x2, int y2) {
	setCoords(x1, y1, x2, y2);
    }

    /**
     * Takes the corners of another bounding box.
     */
    public void setCoords(BoundingBox theBoundingBox) {
	setCoords(theBoundingBox.getX1(), theBoundingBox.getY1(), theBoundingBox.getX2(), theBoundingBox.getY2());
    }

    /**
     * Sets the corners of the box.
     */
    public void setCoords(int x1, int y1, int x2, int y2) {
	this.x1 = x1;
	this.y1 = y1;
	this.x2 = x2;
	this.y2 = y2;
    }

    /**
     * @return true for the empty box (0,0,0,0), i.e. no object
     */
    public boolean isEmpty() {
	return x1 == 0 && y1 == 0 && x2 == 0 && y2 == 0;
    }

    public int getX1() {
	return x1;
    }

    public int getY1() {
	return y1;
    }

    public int getX2() {
	return x2;
    }

    public int getY2() {
	return y2;
    }
}
