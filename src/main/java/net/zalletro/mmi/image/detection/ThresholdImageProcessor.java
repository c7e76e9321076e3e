package net.zalletro.mmi.image.detection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import net.zalletro.mmi.CameraStreamObserver;
import net.zalletro.mmi.image.worker.ImageWorker;

/**
 * Searches a horizontal band of each frame for the largest connected group of pixels within a
 * brightness window. It marks that group in the frame and tells listeners on every processed frame
 * whether such an object is present.
 */
public class ThresholdImageProcessor implements ImageWorker, CameraStreamObserver {
	//Threshold-detection borders
	protected int    detectColorHigh   = 255;	// Upper brightness border for threshold detection (per color value)
	protected int    detectColorLow    = 255;	// Lower brightness border for threshold detection (per color value)
	protected float  detectBorderHigh  = 100.0f;	// Upper image height border for threshold detection - percentage from the image bottom
	protected float  detectBorderLow   = 100.0f;	// Lower image height border for threshold detection - percentage from the image bottom
	protected Color  color             = Color.YELLOW; // mark for detected threshold object
	
	protected final static int EMPTY_REGION = 0;

	protected BoundingBox objectBoundingBox = new BoundingBox();

	//Listener to inform about threshold detection
	protected EventListenerList thresholdAlarmListenerList = new EventListenerList();

	/**
	 * Colour limits apply to each of red, green and blue (0..255). Border limits are percentages
	 * of the image height counted from the bottom. Low must be below high, or doWork leaves frames
	 * untouched and fires no event.
	 */
	public ThresholdImageProcessor(int detectColorLow, int detectColorHigh, float detectBorderLow, float detectBorderHigh, Color color) {
		this.detectColorLow   = detectColorLow;
		this.detectColorHigh  = detectColorHigh;
		this.detectBorderLow  = detectBorderLow;
		this.detectBorderHigh = detectBorderHigh;
		this.color            =	color;
	}

	public void newImageAvailable(Image img, long imageCounter) {
		// The marks are drawn into img itself, so dropping the returned reference loses nothing.
		doWork(img);
	}

	public void streamStarted() {
	}
			    
	public void streamStopped() {
	}
	
	public Image doWork(Image image) {

		if(image == null) {return image;}
		// Equal or inverted limits switch detection off: the frame comes back unchanged and no
		// listener is told anything.
		if(detectColorLow >= detectColorHigh) return image; 
		if (detectBorderLow >= detectBorderHigh) return image;

		int height = image.getHeight(null);
		// Precondition: the frame must be a BufferedImage, or this cast throws.
		BufferedImage bImage = (BufferedImage) image;
		BufferedImage processedImage = new BufferedImage(bImage.getWidth(), bImage.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = (Graphics2D) processedImage.getGraphics();
		g2.setColor(Color.BLACK);
		g2.fillRect(0, 0, bImage.getWidth(), bImage.getHeight());
		g2.dispose();
		
		final int borderDrawYLow = (int)((detectBorderLow/100.0)*height);
		final int borderDrawYHigh = (int)((detectBorderHigh/100.0)*height);
		// Example: height 480, low 20, high 80 gives 96 and 384. The band then starts at row
		// 480-384=96 and spans 384-96=288 rows, rows 96..383. Percentages outside 0..100 put rows
		// outside the image.
		final int revDrawYHigh = height - borderDrawYHigh;
		// The highest Y-point is what is used for the border Low, and the lowest for border High 
		// due to the top left corner representing (0,0).
		int borderHeight = Math.abs(borderDrawYHigh - borderDrawYLow);			
		//Build region map
		int regionMap [][] = new int [bImage.getHeight()][bImage.getWidth()];
		// Indexed by region number. Each set holds links to lower-numbered regions found to touch
		// this one, and an empty set marks a root. Links only ever point to a strictly lower
		// index, so following them always ends.
		Vector<TreeSet> regionEquivalenceTree  = new Vector<TreeSet>();
	
		int rgbPixelAbove = 0; // above current pixel 
		int rgbPixelLeft = 0;  // left to current pixel 
		int rgbPixelCurrent = 0;
		int regionIndex = 0;   // max index of region
		double distLeft = 0; 	// distance to the pixel left to the current pixel
								// 0: both black or both non-black; 1: different
		double distAbove = 0; // distance to the pixel above current  pixel 
							  // 0: both black or both non-black; 1: different
		int mapFrom = 0;    // higher index of 2 neighbouring regions
		Integer mapTo = new Integer(-1); // one of regions to link to 
		// When consecutive merges share the same target, the cached lowerRegion is reused instead
		// of searching the links again.
		Integer prevMapTo = new Integer(-1); // previous regions to link to
		Integer lowerRegion = new Integer(-1);

		
		// copy only pixels within the color thresholds, everything else stays black
		for(int y = revDrawYHigh; y < (revDrawYHigh+borderHeight); y++) {
			for(int x = 0; x < bImage.getWidth(); x++) {

				// if every color value lies between detectColorLow and detectColorHigh, keep the pixel
				int argb = bImage.getRGB(x, y);
				int red   = (argb >> 16) & 0xff;
				int green = (argb >>  8) & 0xff;
				int blue  = (argb)       & 0xff;				
				// Example: with limits 200..255, (210,220,250) is kept and (190,220,250) stays
				// black. Alpha is ignored.
				if( (red >= detectColorLow) && (green >= detectColorLow) && (blue >= detectColorLow)
				 && (red <= detectColorHigh) && (green <= detectColorHigh) && (blue <= detectColorHigh)) {
					// kept pixels will be processed next in twopass algorithm
					processedImage.setRGB(x, y, argb);
				}
			}
		}
		// region 0 (EMPTY_REGION) gets its set at pixel (0,0); a band below the top row starts without that pixel
		if (revDrawYHigh != 0) regionEquivalenceTree.add(new TreeSet());
		// twopass algorithm
		for(int y = revDrawYHigh; y < (revDrawYHigh+borderHeight); y++) { 
			for(int x = 0; x < processedImage.getWidth(); x++) {
				// getRGB on a TYPE_INT_RGB image reports alpha as 0xFF, so the mask is what lets
				// black compare as 0.
				rgbPixelCurrent = processedImage.getRGB(x, y) & 0xFFFFFF;
				if(x != 0) {
					// a change between black and non-black pixels is a change of region
					rgbPixelLeft = processedImage.getRGB(x - 1, y) & 0xFFFFFF;
					if((rgbPixelLeft == 0 & rgbPixelCurrent != 0) || (rgbPixelLeft != 0 & rgbPixelCurrent == 0)) {
						distLeft = 1; // Different: black / non-black
					} else {
						distLeft = 0; // Equal
					}
				} 
				// In a band below the top row, the row above is outside the band. It is black in
				// processedImage and 0 in regionMap, so the first band row joins or splits from
				// region 0.
				if(y != 0) {
					rgbPixelAbove = processedImage.getRGB(x, y - 1) & 0xFFFFFF;
					if((rgbPixelAbove == 0 & rgbPixelCurrent != 0) || (rgbPixelAbove != 0 & rgbPixelCurrent == 0)) {
						distAbove = 1; // Different: black / non-black
					} else {
						distAbove = 0; // Equal
					}
				} 
				if (x != 0 && y != 0) {
					// new region start
					if (distLeft == 1 && distAbove == 1) {
						regionIndex++;
						regionMap[y][x] = regionIndex;
						regionEquivalenceTree.add(new TreeSet());	
						
					// same region as the left pixel
					} else if (distLeft == 0 && distAbove == 1) {
						regionMap[y][x] = regionMap[y][x - 1];
					// same region as the pixel above
					} else if (distLeft == 1 && distAbove == 0) {
						regionMap[y][x] = regionMap[y - 1][x];
					
					} else if (distLeft == 0 && distAbove == 0) {
						// same as the left and the above pixel
							if(regionMap[y][x - 1] != regionMap[y - 1][x]){
								// both different means, region hit, copy lowest region as basis for region adding 
								if(regionMap[y][x - 1] < regionMap[y - 1][x]) {
									mapFrom = regionMap[y - 1][x];
									mapTo = new Integer(regionMap[y][x - 1]);
								} else {
									mapFrom = regionMap[y][x - 1];
									mapTo = new Integer(regionMap[y - 1][x]);
								}							
								// if prev mapTo equals current, use lowerRegion as mapTo
								if (mapTo.equals(prevMapTo)) {
									mapTo = lowerRegion;
								} else {
									lowerRegion = new Integer(findLowestEquivalentRegion(regionEquivalenceTree, mapTo.intValue()));
								}
								
								if(mapFrom < regionEquivalenceTree.size()) {
									// link region mapFrom to the lower region
									regionEquivalenceTree.elementAt(mapFrom).add(lowerRegion);
								}
								// store mapTo for preventing redundant operations
								prevMapTo = mapTo;
								regionMap[y][x] = lowerRegion;				
							} else 	{
								regionMap[y][x] = regionMap[y][x - 1];
							}
					}
				} else if (x != 0 && y == 0) {
					if(distLeft == 1){
						regionIndex++;
						regionMap[y][x] = regionIndex;
						regionEquivalenceTree.add(new TreeSet());
					} else {
						regionMap[y][x] = regionMap[y][x - 1];
					}
					
				} else if (x == 0 && y != 0) {
					if(distAbove == 1){
						regionIndex++;
						regionMap[y][x] = regionIndex;	
						regionEquivalenceTree.add(new TreeSet());
					} else {
						regionMap[y][x] = regionMap[y - 1][x];
					}
				} else if (x == 0 && y == 0) {
					// (0,0) is black here and takes region 0. Region 0 only ever collects black
					// pixels, because merges join pixels of the same kind only.
					regionMap[y][x] = regionIndex;
					regionEquivalenceTree.add(new TreeSet());
					// region 0 is the EMPTY_REGION: a pixel within the color thresholds starts a region of its own
					if (rgbPixelCurrent != 0) {
						regionIndex++;
						regionMap[y][x] = regionIndex;
						regionEquivalenceTree.add(new TreeSet());
					}
				}
			}
		}
		
		// merge tree - flatten
		flatten(regionEquivalenceTree);
		// Repeated because propagation during the first pass can link a region further down after
		// higher regions already recorded it as their lowest.
		flatten(regionEquivalenceTree);

		// merge region map
		for(int y = revDrawYHigh; y < (revDrawYHigh+borderHeight); y++) { 
			for(int x = 0; x < bImage.getWidth(); x++) {
				if (regionMap[y][x] < regionEquivalenceTree.size()) {
					// merge region index if not rootnode
					TreeSet region = regionEquivalenceTree.elementAt(regionMap[y][x]);
					// After flattening, a non-root set holds exactly its lowest equivalent region.
					// Roots keep their own number.
					if (region.size() == 1) {
						regionMap[y][x] =  ((Integer)region.first()).intValue();
					}
				}
			}
		}
		
		// check if remaining regions meet threshold criteria
		boolean foundBlob = false;
		int regionCount = 0; // number of root regions
		for (int j=0;j<regionEquivalenceTree.size(); j++) {
			if (regionEquivalenceTree.elementAt(j).size() == 0 ) regionCount++; // root nodes have no links
		}
	
	//	Bei mehreren Regionen: 
	//		- die jeweils groesste wird geprueft und, falls ungeeignet, bereinigt (im processedImage geloescht).
	//		- dann wird die groesste der naechsten Runde bewertet. 
	//		- So lange bis die groesste Region den Blob-Kriterien entspricht. 
	//		- diese wird dann im Bild markiert und als aktuelles Objekt gespeichert.
		if (regionCount > 0) {
			boolean isBlobStyle = false;
			BoundingBox biggestRegionBox = null;
			while(!isBlobStyle) {
				// Each round returns the region with the most non-black pixels still left. Region
				// 0 counts nothing, so getting it back means every region has been cleared.
				int largestRegionIndex = findBiggestRegion(bImage, processedImage, regionIndex, regionMap);
				// no more big region found
			 	if(largestRegionIndex == EMPTY_REGION) {
			 		biggestRegionBox = null;
			 		break;
			 	}
				// create bounding box for biggest region
				biggestRegionBox = createBoundingBox(bImage, revDrawYHigh, revDrawYHigh+borderHeight, regionMap, largestRegionIndex);
				// check if big region meets threshold shape criteria
				isBlobStyle = Blob.isThresholdBlob(biggestRegionBox);
				// if ok break // biggestRegionBox refers the current region
				if (isBlobStyle) break;
				// if not{
				//    clear region from processedImage
				//    start again with the next biggestRegion
				processedImage = clearRegionFromMap (processedImage, regionMap, largestRegionIndex);
				biggestRegionBox = null;
			}
			if (biggestRegionBox != null) {
				foundBlob = true;
				objectBoundingBox.setCoords(biggestRegionBox);
				// A box spanning the whole image is not reported as an object.
				if ((objectBoundingBox.getX1() == 0 && objectBoundingBox.getY1() == 0) && (objectBoundingBox.getX2() == (image.getWidth(null)-1) && objectBoundingBox.getY2() == (image.getHeight(null)-1))) {
					foundBlob = false;
				}
				
				if (foundBlob) {
					// The marks go on the input frame, which is returned; processedImage is only a
					// work buffer.
					g2 = (Graphics2D) bImage.getGraphics();
					g2.setColor(color);
					final int X1 = objectBoundingBox.getX1();
					final int Y1 = objectBoundingBox.getY1();
					final int X2 = objectBoundingBox.getX2();
					final int Y2 = objectBoundingBox.getY2();
					g2.drawRect(X1, Y1, X2-X1, Y2-Y1);
					// A 10-pixel cross at the box centre. Example: X1=10, X2=30, Y1=40, Y2=60
					// gives a vertical stroke at x=20 from y=45 to 55.
					g2.drawLine(((X2-X1)/2)+X1, ((Y2-Y1)/2)+Y1 - 5, ((X2-X1)/2)+X1, ((Y2-Y1)/2)+Y1 + 5); 
					g2.drawLine(((X2-X1)/2)+X1 - 5, ((Y2-Y1)/2)+Y1, ((X2-X1)/2)+X1 + 5, ((Y2-Y1)/2)+Y1); 
					g2.dispose();
				}
			}
		} else { // regioncount = 0
			// clear last det region if necessary
			if(    objectBoundingBox.getX1() != 0 || objectBoundingBox.getY1() != 0
				|| objectBoundingBox.getX2() != 0 || objectBoundingBox.getY2() != 0) {
				// All-zero coordinates stand for no current object.
				objectBoundingBox.setCoords(0,0,0,0);
			}
		}
		// An event is fired for every frame that gets this far, not only when the state changes.
		if(foundBlob) {
			fireThresholdAlarmEvent();
		} else {
			// inform about no more present object
			fireThresholdLostEvent();
		}
		return bImage;
	}

	/**
	 * @param processedImage
	 * @param regionMap
	 * @param regionIndex
	 */
	protected BufferedImage clearRegionFromMap(BufferedImage processedImage, int[][] regionMap, int regionIndex) {
		for (int y = 0; y < processedImage.getHeight(); y++) {
			for (int x = 0; x < processedImage.getWidth(); x++) {
				if (regionMap[y][x] == regionIndex) {
					// Writing 0 makes the pixel black, which findBiggestRegion no longer counts.
					processedImage.setRGB(x, y, EMPTY_REGION);
				}
			}
		}
		return processedImage;
	}

	/**
	 * 
	 * Find biggest region
	 * @param bImage
	 * @param processedImage image with the remaining non-black pixels
	 * @param regionIndex
	 * @param regionMap
	 * @return index of biggest region
	 */
	protected int findBiggestRegion(BufferedImage bImage, BufferedImage processedImage, int regionIndex, int regionMap[][]) {
		int largestRegion = EMPTY_REGION;

		// Search biggest region
		int regionSize [] = new int [regionIndex+2]; // get enough memory for array
		for(int j=0;j<=regionIndex; j++) {
			// init region counts
			regionSize[j] = 0;
		}

		for(int y = 0; y < bImage.getHeight(); y++) { 
			for(int x = 0; x < bImage.getWidth(); x++) {
				// tests for non  "0" pixels and count them per region (mask)
				if ((processedImage.getRGB(x, y) & 0xFFFFFF) != 0) 
					regionSize[regionMap[y][x]]++;
			}
		}
		
	//	 compare sizes and get maximum
		int maxSize = EMPTY_REGION;
		for(int j=0;j<=regionIndex; j++) {
			if (regionSize[j] > maxSize) {
				maxSize = regionSize[j];
				largestRegion = j;
			}
		}
		
		return largestRegion;
	}

	/**
	 * @param bImage
	 * @param top Y index for the upper limit (area to be examined) incl.
	 * @param bottom Y index for the lower limit (area to be examined) excl. 
	 * @param regionMap
	 * @param largestRegion region index of the region to create a bounding box 
	 * @return new Bounding box
	 */
	protected BoundingBox createBoundingBox(BufferedImage bImage, int top, int bottom, int[][] regionMap, int largestRegion) {
		// set top / left coordinates to maximum 
		// and right / down coordinates to 0
		int X1 = bImage.getWidth();
		int Y1 = bImage.getHeight();
		int X2 = 0;
		int Y2 = 0;

		//Calculate bounding box for biggest region to store it in object boundingbox
		for(int y = top; y < bottom; y++) { 
			for(int x = 0; x < bImage.getWidth(); x++) {
				// Only band rows are scanned; regionMap there already holds merged region numbers.
				if(regionMap[y][x] == largestRegion){
					if (x < X1) X1 = x;
					if (x > X2) X2 = x;
					if (y < Y1) Y1 = y;
					if (y > Y2) Y2 = y;
				}
			}
		}
		
		// If no pixel has the region number, the box comes out inverted (X1=width, X2=0). doWork
		// only asks for regions it has just found.
		return new BoundingBox(X1,Y1,X2,Y2);
	}

	/**
	 * flatten the region tree
	 * @param tree
	 */
	protected void flatten(Vector tree) {
		int lowestEquivalentRegion;
		// goes backwards from end to start
		for(int i=tree.size()-1; i>=0 ; i--) {		
			 // returns the lowest index for region i
			lowestEquivalentRegion = findLowestEquivalentRegion(tree, i);

			// propagate lowest to all lower regions
			propagateLowestRegion(tree, i, lowestEquivalentRegion);
		}
	}
	
	/**
	 * Handover the lowest common region to the subelements
	 * @param tree
	 * @param start
	 * @param lowestEquivalentRegion
	 */
	protected void propagateLowestRegion(Vector tree, int start, int lowestEquivalentRegion) {
		
		// take the linked regions of start
		TreeSet regions = (TreeSet)tree.elementAt(start);
		if (regions.size() > 0) {
			for(Iterator it = regions.iterator();it.hasNext();) {
				// get the next linked region 
				int r = ((Integer)it.next()).intValue();
				// propagate to linked 
				propagateLowestRegion(tree, r, lowestEquivalentRegion);
			}
			// delete old entries and add only the lowest
			regions.clear();
			regions.add(new Integer(lowestEquivalentRegion));
		} else {
			// propagate in the current step
			if (start != lowestEquivalentRegion) regions.add(new Integer(lowestEquivalentRegion));
		}
		
		return ;
	}
	
	/**
	 * delivers the lowest region of the current set/tree of regions
	 * @param tree
	 * @param region
	 * @return the lowest region index of the branch beginning with region
	 */
	protected int findLowestEquivalentRegion(Vector tree, int region) {
		// Returns the smallest root reachable through the links, or region itself when it has no
		// links.
		TreeSet equivalentRegions = (TreeSet)tree.elementAt(region);
		if (equivalentRegions.size() > 0) {
			TreeSet lowestEquivalentRegions = new TreeSet();
			for(Iterator it = equivalentRegions.iterator();it.hasNext();) {
				int r = ((Integer)it.next()).intValue();
				lowestEquivalentRegions.add(new Integer(findLowestEquivalentRegion(tree, r)));
			}
			return ((Integer)lowestEquivalentRegions.first()).intValue();
		} else {
			return region;
		}
	}
	
	// /////////////////////////////////////////////////////////////
	// Methods for event handling
	public void addThresholdAlarmListener(ThresholdAlarmListener listener) {
		thresholdAlarmListenerList.add(ThresholdAlarmListener.class, listener);
	}
	public void removeThresholdAlarmListener(ThresholdAlarmListener listener) {
		thresholdAlarmListenerList.remove(ThresholdAlarmListener.class, listener);
	}
	protected void fireThresholdAlarmEvent() {		 
		// Guaranteed to return a non-null array
		Object[] listeners = thresholdAlarmListenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
		     if (listeners[i]==ThresholdAlarmListener.class) {
		          ((ThresholdAlarmListener)listeners[i+1]).thresholdCrossed();
		     }
		}
	}
	protected void fireThresholdLostEvent() {		 
		// Guaranteed to return a non-null array
		Object[] listeners = thresholdAlarmListenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
		     if (listeners[i]==ThresholdAlarmListener.class) {
		          ((ThresholdAlarmListener)listeners[i+1]).thresholdLeft();
		     }
		}
	}


	public float getBorderHigh() {
		return detectBorderHigh;
	}
	
	/**
	 * Not checked here; an inverted pair only takes effect as disabled detection in doWork.
	 */
	public void setBorderUpperLimit(float detectBorderHigh) {
		this.detectBorderHigh = detectBorderHigh;
	}

	public float getBorderLow() {
		return detectBorderLow;
	}
	
	public void setBorderLowerLimit(float detectBorderLow) {
		this.detectBorderLow = detectBorderLow;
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



}
