/*
 * Fills a rectangle with horizontal lines that darken toward the vertical middle, or with flat
 * colour when maxDimming is 0.
 */
package bridano;

/** painting code for the specialized gradients used by the user interface (vertical)
 * 
 *
 */
final class GradientPainter
{
    public static void drawGradient(GraphicsWrapper g, int x, int y, int widthPx, int heightPx, int color, int maxDimming) 
    {	
        drawGradientStepped(g,x,y,widthPx,heightPx,color,maxDimming,0);
	} //drawGradient
    public static void drawGradientStepped(GraphicsWrapper g, int x, int y, int widthPx, int heightPx, int color, int maxDimming, 
    		int step) 
    {	
        if (maxDimming==0) {
            g.setColor(color);
            g.fillRect(x,y,widthPx,heightPx);
            return;
			} //if
        int steppedDimming;
        int m=heightPx/2;
        // With height 10, maxDimming 50 and step 3: m=5, and 50/5=10>3 gives 15, so the middle row
        // darkens by 5*15/5=15 and the top row by 0.
        if (step==0) steppedDimming=maxDimming;
        else if (maxDimming/m>step) steppedDimming=step*m;
        else steppedDimming=maxDimming;
        g.setStrokeStyle(0);
        for (int i=0; i<heightPx; i++) {
            int f;
            if (i<heightPx-i) f=i;
            else f=heightPx-i;
            g.setColor(ColorUtil.darken(color,f*steppedDimming/m));
            g.drawLine(x,y+i,x+widthPx,y+i);
			} //for i
	} //drawGradientStepped
} //GradientPainter
