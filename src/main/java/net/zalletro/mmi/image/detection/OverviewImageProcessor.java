package net.zalletro.mmi.image.detection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import net.zalletro.mmi.CameraStreamObserver;
import net.zalletro.mmi.image.worker.ImageWorker;

/*
 * OverviewImageProcessor is used to detect a RGB color range and shape in an 
 * overview widget image and generate a signal if the required shape is found.
 */
public class OverviewImageProcessor implements ImageWorker, CameraStreamObserver {

	/**
	 * Both bounds default to 255, and doWork leaves images untouched until the low bound is below
	 * the high bound.
	 */
	protected int detectColorHigh = 255;
	protected int detectColorLow  = 255;
	protected Vector<OverviewDetectRegion> regionList = new Vector <OverviewDetectRegion>();
	protected Color color = Color.YELLOW;
	protected Color pressedColor = Color.GREEN;
	
	protected static final int EMPTY_REGION = 0;
	
	protected BoundingBox objectBoundingBox = new BoundingBox();
    protected EventListenerList overviewAlarmListenerList = new EventListenerList();
	 
	public OverviewImageProcessor(int detectColorLow, int detectColorHigh, Color color, Color pressedColor) {
		this.detectColorLow  = detectColorLow;
		this.detectColorHigh = detectColorHigh;
		this.color = color;
		this.pressedColor = pressedColor;
	}
	
	// from CameraStreamObserver
	public void newImageAvailable(Image image, long imageNumber) {
		doWork(image);
	}

	// from CameraStreamObserver
	public void streamStarted() {
	}

	// from CameraStreamObserver
	public void streamStopped() {
	}
	
	// look for the area of detectColor that matches the size and aspect ratio of a blob
	public Image doWork(Image image) {
		
		if (image == null) return image;
		// Equal bounds disable detection as well, not only an inverted range.
		if (detectColorLow >= detectColorHigh) return image;
		if (regionList == null) return image;
		if (regionList.size() == 0) return image;
	
		// Any image that is not a BufferedImage fails here with a ClassCastException.
		BufferedImage bImage = (BufferedImage) image;
	
		// allocate a black image of same size
		BufferedImage processedImage = new BufferedImage(bImage.getWidth(), bImage.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = (Graphics2D) processedImage.getGraphics();
		
		g2.setColor(Color.BLACK);
		g2.fillRect(0, 0, bImage.getWidth(), bImage.getHeight());
		g2.dispose();
		
		// begin two-pass contiguous region labeling algorithm

		// regionEquivalenceTree is an array of trees denoting the full set of regions 
		// equivalently labeled thru the first pass of the labeling algorithm
		// The array is indexed by regionIndex, and each element for regionIndex 
		// represents a tree, containing the set of regions connected to regionIndex
		// 
		Vector regionEquivalenceTree = new Vector<TreeSet>();
		
		// region labelled image is an image the same size as detection color 
		int[][] regionMap = new int[bImage.getHeight()][bImage.getWidth()];
		
		// copy the pels within detectColorLow..detectColorHigh to the processedImage,
		// all other pels stay black
		int argb, red, green, blue;
		for (int y = 0; y < bImage.getHeight(); y ++) {
			for (int x = 0; x < bImage.getWidth(); x ++) {
				argb = bImage.getRGB(x,y);
				red   = (argb>>16)&0xff;
				green = (argb>>8)&0xff;
				blue  = (argb)&0xff;
				// All three channels must fall inside the same band, e.g. low 200, high 255 keeps
				// (210,230,250) but drops (210,100,250).
				if (red >= detectColorLow && 
						green >= detectColorLow && 
						blue >= detectColorLow &&
						red <= detectColorHigh &&
						green <= detectColorHigh &&
						blue <= detectColorHigh) {
					processedImage.setRGB(x, y, argb);
				}
			}
		}
		// forward scan the image using conventional region labeling algorithm
		int rgbPixelAbove = 0;
		int rgbPixelLeft  = 0;
		int rgbPixelCurrent = 0;
		int regionIndex  = 0;
		double distLeft  = 0;
		double distAbove = 0;
		int mapFrom = 0;
		Integer mapTo = new Integer(-1); Integer prevMapTo = new Integer(-1);
		Integer lowerRegion = new Integer(-1);
		
		// perform image segmentation
		for(int y=0;y<bImage.getHeight();y++){
			for(int x=0;x<bImage.getWidth();x++){
				
				// Alpha is masked off so only RGB black counts as background; an in-range pel of
				// pure black is therefore treated as background too.
				rgbPixelCurrent = (processedImage.getRGB(x,y)) & 0x00FFFFFF;
				// A distance of 1 means the neighbour lies on the other side of the
				// foreground/background edge; background runs get labels too.
				if (x != 0) {
					rgbPixelLeft    = (processedImage.getRGB(x-1,y)) & 0x00FFFFFF;
					if ((rgbPixelLeft == 0      && rgbPixelCurrent != 0)      ||
							(rgbPixelLeft     != 0 && rgbPixelCurrent == 0)) {
						distLeft = 1;
					} else {
						distLeft = 0;
					}
				}
				if (y != 0) {
					rgbPixelAbove    = (processedImage.getRGB(x,y-1)) & 0x00FFFFFF;
					if ((rgbPixelAbove == 0      && rgbPixelCurrent != 0)      ||
							(rgbPixelAbove     != 0 && rgbPixelCurrent == 0)) {
						distAbove = 1;
					} else {
						distAbove = 0;
					}	
				}


				if (x != 0 && y != 0) {
					// Both neighbours differ from this pel, so they share a state with each other
					// but not with it, and a new label starts.
					if        (distLeft == 1 && distAbove == 1) {
						// new label for regionMap[y][x]
						regionIndex ++;
						regionMap[y][x] = regionIndex;
						regionEquivalenceTree.add(new TreeSet());	
					} else if (distLeft == 0 && distAbove == 1) {
						regionMap[y][x] = regionMap[y][x-1];
					} else if (distLeft == 1 && distAbove == 0) {
						regionMap[y][x] = regionMap[y-1][x];
					} else if (distLeft == 0 && distAbove == 0) {
						// Both neighbours match this pel; when their labels differ, the higher
						// label is recorded as equivalent to the lowest label of the lower one.
						if (regionMap[y][x-1] != regionMap[y-1][x]) {
							if (regionMap[y][x-1] < regionMap[y-1][x]) {
								mapFrom  = regionMap[y-1][x];
								mapTo    = new Integer(regionMap[y][x-1]);
							} else {
								mapFrom  = regionMap[y][x-1];
								mapTo    = new Integer(regionMap[y-1][x]);
							}
							// if this map is the same as the last one,
							// then reuse the lower equivalent region
							if (mapTo.equals(prevMapTo)) {
								mapTo = lowerRegion;
							} else {
								lowerRegion = new Integer(findLowestEquivalentRegion(regionEquivalenceTree, mapTo.intValue()));
							}
							if (mapFrom < regionEquivalenceTree.size()) {
								((TreeSet) regionEquivalenceTree.elementAt(mapFrom)).add(lowerRegion);
							}
							prevMapTo = mapTo;
							// This must be the root label, not mapTo, so later pels in this run
							// inherit the merged label.
							regionMap[y][x] = lowerRegion;
						} else {
							regionMap[y][x] = regionMap[y][x-1];
						}
					}
				} else if (x != 0 && y == 0) {
					if (distLeft == 1) {
						regionIndex ++;
						regionMap[y][x] = regionIndex;
						regionEquivalenceTree.add(new TreeSet());
					} else {
						regionMap[y][x] = regionMap[y][x-1];
					}
				} else if (x == 0 && y != 0) {
					if (distAbove == 1) {
						regionIndex ++;
						regionMap[y][x] = regionIndex;
						regionEquivalenceTree.add(new TreeSet());
					} else {
						regionMap[y][x] = regionMap[y-1][x];
					}					
				} else if (x == 0 && y == 0) {
					// The top-left pel always opens set 0; a black pel keeps label 0, matching
					// EMPTY_REGION.
					regionMap[y][x] = regionIndex;
					regionEquivalenceTree.add(new TreeSet());					
					// region 0 is the EMPTY_REGION: a pel within detectColorLow..detectColorHigh starts a region of its own
					if (rgbPixelCurrent != 0) {
						regionIndex ++;
						regionMap[y][x] = regionIndex;
						regionEquivalenceTree.add(new TreeSet());
					}
				}
			}
		}
		// first pass complete
		// flatten the equivalence regionEquivalenceTree
		flatten(regionEquivalenceTree);
		// Each flatten walks from the highest label down and rewrites every non-empty set to hold
		// only its lowest equivalent label.
		flatten(regionEquivalenceTree);
		
		// replace region number with lowest number if unambiguous
		for(int y=0;y<bImage.getHeight();y++){
			for(int x=0;x<bImage.getWidth();x++){
				// After flattening, a set is either empty, meaning the label is its own root and
				// stays, or holds just the root to copy.
				if (regionMap[y][x] < regionEquivalenceTree.size()) {
					TreeSet region = (TreeSet) regionEquivalenceTree.elementAt(regionMap[y][x]);
					if (region.size() == 1) {
						regionMap[y][x] = ((Integer) region.first()).intValue();
					}
				}
			}
		}		

		// find the region with the most pels, that corresponds to size and shape of Blob
		int regionCount = 0;
		// Counts root labels, background roots and label 0 included, so this is not a count of
		// foreground blobs.
		for (int j = 0; j < regionEquivalenceTree.size(); j++) {
			TreeSet t = (TreeSet) regionEquivalenceTree.elementAt(j);
			if (t.size() == 0) {
				regionCount ++;
			}
		}
		
		boolean foundBlob = false;
		if  (regionCount > 0) {
			
			boolean isBlobStyle = false;		
			BoundingBox biggestRegionBox = null;
			// keep clearing regions until size and aspect ratio matches a blob
			
			while (!isBlobStyle) {
				
				// find the biggest region
				int largestRegionIndex = findBiggestRegion(bImage, processedImage, regionIndex, regionMap);
							
				// stop if no region is left
				if (largestRegionIndex == EMPTY_REGION) {
					biggestRegionBox = null;
					break;
				}

				// find a bounding box for the biggest region
				biggestRegionBox = createBoundingBox(bImage, regionMap, largestRegionIndex);
				isBlobStyle = Blob.isOverviewBlob(biggestRegionBox);
				if (isBlobStyle) break;
				else {
					// Clear the bad region from processed image and search for another region
					processedImage = clearRegionFromMap(processedImage, regionMap, largestRegionIndex);
					biggestRegionBox = null;
				}
			}
			if (biggestRegionBox != null) {
				foundBlob = true;
				objectBoundingBox.setCoords(biggestRegionBox);
				// A box spanning the whole frame is never accepted as a blob.
				if (objectBoundingBox.getX1() == 0 && objectBoundingBox.getY1() == 0 && 
					objectBoundingBox.getX2() == image.getWidth(null) -1  && 
					objectBoundingBox.getY2() == image.getHeight(null) -1) {
					foundBlob = false;
				}
				if (foundBlob) {
					// put a frame around the blob and a cross in the middle
					g2 = (Graphics2D) bImage.getGraphics();
					g2.setColor(color);
					int X1 = objectBoundingBox.getX1();
					int Y1 = objectBoundingBox.getY1();
					int X2 = objectBoundingBox.getX2();
					int Y2 = objectBoundingBox.getY2();

					g2.drawRect(X1, Y1, X2-X1, Y2-Y1 );
					// Cross arms reach 5 pels either side of the centre, e.g. a box from x 100 to
					// 140 gives the vertical arm at x 120.
					g2.drawLine(((X2-X1)/2)+X1, ((Y2-Y1)/2)+Y1-5, ((X2-X1)/2)+X1, ((Y2-Y1)/2)+Y1+5);
					g2.drawLine(((X2-X1)/2)+X1-5, ((Y2-Y1)/2)+Y1, ((X2-X1)/2)+X1+5, ((Y2-Y1)/2)+Y1);
					g2.dispose();
				}
			}
		}
		if (!foundBlob) {
			// didn't find an overview: if objectBoundingBox is not EMPTY_REGION then fire overview lost event
			if (objectBoundingBox.getX1() != EMPTY_REGION  || 
				objectBoundingBox.getY1() != EMPTY_REGION  ||
				objectBoundingBox.getX2() != EMPTY_REGION  ||
				objectBoundingBox.getY2() != EMPTY_REGION) {
				objectBoundingBox.setCoords(EMPTY_REGION, EMPTY_REGION, EMPTY_REGION, EMPTY_REGION);
				fireOverviewLostEvent();
			}
		}
		if (foundBlob) {
			AffineTransform transform = new AffineTransform();
			int imageWidth = image.getWidth(null);
			int imageHeight = image.getHeight(null);
			// Detect regions are held in 640x480 coordinates; the transform records how far this
			// image differs from that size.
			if (480.0 != imageHeight || 640.0 != imageWidth) {
				double xScale = 640.0 / imageWidth;
				double yScale = 480.0 / imageHeight;
				transform.scale(xScale,yScale);
			}
			// examine intersection of this overview against ui overview areas
			synchronized (regionList) {
				double blobX = objectBoundingBox.getX1();
				double blobY = objectBoundingBox.getY1();
				double blobWidth = objectBoundingBox.getX2() - objectBoundingBox.getX1();
				double blobHeight = objectBoundingBox.getY2() - objectBoundingBox.getY1();
				Rectangle2D foundBlobRect = new Rectangle2D.Double(blobX, blobY, blobWidth, blobHeight);
				int maxAreaRegionIndex = -1;
				double maxArea = Double.MIN_VALUE;
				for (int i = 0; i < regionList.size(); i ++) {
					OverviewDetectRegion currentRegion = regionList.get(i);
					Rectangle2D currentRect = scaleRectangle(currentRegion.getRect(), transform);
					Rectangle2D intersectionRect = currentRect.createIntersection(foundBlobRect);
					// if the intersectionRect is meaningful, compute and compare its area
					if (intersectionRect.getWidth() > 0.0 && intersectionRect.getHeight() > 0.0) {
						double intersectionArea = intersectionRect.getWidth() * intersectionRect.getHeight();
						// Strict comparison keeps the earliest region on equal overlap.
						if (maxArea < intersectionArea) {
							maxAreaRegionIndex = i;
							maxArea = intersectionArea;
						}
					}
				}
				// fire the event, if there is one
				if (maxAreaRegionIndex == -1) {
					fireOverviewLostEvent();
				} else {
					// draw the color of the selected overview key
					g2 = (Graphics2D) bImage.getGraphics();
					g2.setColor(pressedColor);
					
					Rectangle2D toDrawRect = scaleRectangle(regionList.get(maxAreaRegionIndex).getRect(), transform);
					// Casts truncate the scaled coordinates toward zero.
					g2.fillRect( (int) toDrawRect.getX(), (int) toDrawRect.getY(), (int) toDrawRect.getWidth(), (int) toDrawRect.getHeight() );					
					g2.dispose();
					// Fires on every frame while the blob overlaps a region, not only when the
					// region changes.
					fireOverviewAlarmEvent(regionList.get(maxAreaRegionIndex));
				}
				
				return bImage;
			}
		}
		return bImage;
	}
	
	/**
	 * Maps a rectangle from 640x480 coordinates into image coordinates by dividing by the scale;
	 * e.g. a 320x240 image gives scale 2, so x 100, width 50 becomes x 50, width 25. Only the
	 * scale terms are read.
	 */
	protected Rectangle2D scaleRectangle(Rectangle2D rect, AffineTransform transform) {
		double xScale = transform.getScaleX();
		double yScale = transform.getScaleY();
		double rectX = rect.getX();
		double rectY = rect.getY();
		double rectWidth = rect.getWidth();
		double rectHeight = rect.getHeight();
		rectX /= xScale;
		rectY /= yScale;
		rectWidth /= xScale;
		rectHeight /= yScale;
		return new Rectangle2D.Double(rectX, rectY, rectWidth, rectHeight);
	}

	/**
	 * Blacks out every pel carrying the given label and returns the same image it was given.
	 */
	protected BufferedImage clearRegionFromMap(BufferedImage processedImage,
			                                   int[][] regionMap, int regionIndex) {
		for (int y = 0; y < processedImage.getHeight(); y++) {
			for (int x = 0; x < processedImage.getWidth(); x++) {
				if (regionMap[y][x] == regionIndex) {
					// set pel to black
					processedImage.setRGB(x, y, 0);	
				}
			}
		}
		return processedImage;
	}

	protected int findBiggestRegion(BufferedImage bImage,
			BufferedImage processedImage, int regionIndex, int[][] regionMap) {
		// size is zero
		int[] regionSize = new int[regionIndex+2];
		for (int j = 0; j <= regionIndex; j++) {
			regionSize[j] = 0;
		}
		
		// sum the contents of each region as per region index
		for(int y=0;y<bImage.getHeight();y++){
			for(int x=0;x<bImage.getWidth();x++){
				// Only in-range pels are counted, so background labels and cleared regions stay at
				// zero.
				if (((processedImage.getRGB(x,y)) & 0x00FFFFFF) != 0) {
					regionSize[regionMap[y][x]] = regionSize[regionMap[y][x]] + 1;
				}
			}
		}
		
		// find max of the regions
		int largestRegion = 0;
		int maxSize = 0;
		for (int j = 0; j <= regionIndex; j++) {
			if (regionSize[j] > maxSize) {
				maxSize = regionSize[j];
				largestRegion = j;
			}
		}		
		return largestRegion;
	}

	protected BoundingBox createBoundingBox(BufferedImage bImage,
			                            int[][] regionMap, int largestRegionIndex) {
		// set up bounding box
		int X1 = bImage.getWidth();
		int Y1 = bImage.getHeight();
		int X2 = 0;
		int Y2 = 0;
		
		for (int y = 0; y < bImage.getHeight(); y ++) {
			for (int x = 0; x < bImage.getWidth(); x ++) {
				if (regionMap[y][x] == largestRegionIndex) {
					if (x < X1) X1 = x;
					if (x > X2) X2 = x;
					if (y < Y1) Y1 = y;
					if (y > Y2) Y2 = y;
				}
			}
		}
		return new BoundingBox(X1, Y1, X2, Y2);
	}

	// this flattens out the region equivalence tree by successively adding the minima of each successive level
	protected void flatten(Vector tree) {		
		for (int i = tree.size()-1; i >= 0; i--) {
			int lowestEquivalentRegion = findLowestEquivalentRegion(tree, i);
			propagateLowestRegion(tree, i, lowestEquivalentRegion);
		}
	}

	// set lowestEquivalentRegion to each element of tree at index start until start ends membership
	protected void propagateLowestRegion(Vector tree, int start, int lowestEquivalentRegion) {		
		TreeSet regions = (TreeSet) tree.elementAt(start);
		if (regions.size() > 0) {
			// recurse
			for (Iterator it = regions.iterator(); it.hasNext();) {
				int r = ((Integer) it.next()).intValue();
				propagateLowestRegion(tree, r, lowestEquivalentRegion);
			}
			regions.clear();
			regions.add(new Integer(lowestEquivalentRegion));
		} else {
			if (start != lowestEquivalentRegion) {
				regions.add(new Integer(lowestEquivalentRegion));
			}
		}
	}
	
	// the index to the minimum region is either the current region or the relevant submember minima
	protected int findLowestEquivalentRegion(Vector tree, int region) {
		TreeSet equivalentRegions = (TreeSet) tree.elementAt(region);
		
		if (equivalentRegions.size() > 0) {
			TreeSet lowestEquivalentRegions = new TreeSet();
			// recurse for each member and put in required
			for (Iterator it = equivalentRegions.iterator(); it.hasNext();) {
				int r = ((Integer) it.next()).intValue();
				lowestEquivalentRegions.add(new Integer(findLowestEquivalentRegion(tree, r)));				
			}
			return ((Integer) lowestEquivalentRegions.first()).intValue();
		} else {
			return region;
		}
	}
	
    public void addOverviewAlarmListener(OverviewAlarmListener listener) {
    	overviewAlarmListenerList.add(OverviewAlarmListener.class, listener);    	
    }

    public void removeOverviewAlarmListener(OverviewAlarmListener listener) {
    	overviewAlarmListenerList.remove(OverviewAlarmListener.class, listener);    	
    }

    /**
     * The listener array stores class and listener in pairs, hence stepping by 2 from the last
     * pair.
     */
    protected void fireOverviewAlarmEvent(OverviewDetectRegion region) {
	Object[] listeners = overviewAlarmListenerList.getListenerList();
	// Process the listeners last to first, notifying
	// those that are interested in this event.
	for (int i = listeners.length-2; i>=0; i-=2) {
	    if (listeners[i]==OverviewAlarmListener.class) {
	    	((OverviewAlarmListener)listeners[i+1]).keyStrokeDetected(region);
	    }
	}
    }
    
    protected void fireOverviewLostEvent() {
    	Object[] listeners = overviewAlarmListenerList.getListenerList();
    	// Process the listeners last to first, notifying
    	// those that are interested in this event.
    	for (int i = listeners.length-2; i>=0; i-=2) {
    		if (listeners[i]==OverviewAlarmListener.class) {
    			((OverviewAlarmListener)listeners[i+1]).keyStrokeLeft();
    		}
    	}
    }

	public int getColorHigh() {
		return detectColorHigh;
	}

	public void setColorHigh(int detectColorHigh) {
		this.detectColorHigh = detectColorHigh;
	}

	public int getColorLow() {
		return detectColorLow;
	}

	public void setColorLow(int detectColorLow) {
		this.detectColorLow = detectColorLow;
	}

	public void clearRegionList() {
		synchronized (regionList) {
			regionList.clear();
		}
	}
	
	public void addDetectRegion(OverviewDetectRegion region) {
		synchronized (regionList) {
			regionList.add(region);
		}		
	}
	
	public void removeDetectRegion(OverviewDetectRegion region) {
		synchronized (regionList) {
			regionList.remove(region);
		}		
	}
}
