/*
 * Screen showing one image that can be animated. startAnimation stores a frame list and has the
 * TaskScheduler call onSelect with id 1005 every delay; each tick shows the next frame and wraps
 * to the first. startAnimation cancels the earlier timer before scheduling.
 */
package bridano;

class Form extends TalkScreen
{
  private TaskScheduler timer = new TaskScheduler();
  private ObjectList frames = new ObjectList();
  private ChoiceBar imageView;
  private int frameIndex = 0;

  public Form(ScreenSwitcher parent)
  {
    super(parent);

    contentList.setPageScroll(true);
    setContentAlignment(1);

    imageView = new ChoiceBar(this,null,false);
    appendItem(imageView);
    setSelectedItem(0);
  }

  public final void onSelect(int id)
  {
    if (id == 1005) // animation timer tick
    {
      if (frames.size() > 0)
      {
        // The bound is checked before each use, so the list may change between ticks; with three
        // frames the index runs 0, 1, 2, then back to 0.
        if (frameIndex > frames.size()-1)
        {
          frameIndex = 0;
        }

        SpriteImage image = (SpriteImage) frames.elementAt(frameIndex);
        frameIndex += 1;
        imageView.setImage(image);
        repaint();
      }
    }
    else
    {
      super.onSelect(id);
    }
  }

  public final void startAnimation(ObjectList frames,int delay)
  {
    stopAnimation();
    this.frames = frames;
    frameIndex = 0;
    timer.scheduleRepeating(this,1005,delay,delay);
  }

  public final void stopAnimation()
  {
    timer.cancelTimer();
  }

  /**
   * A running animation replaces this image on its next tick unless stopAnimation was called.
   */
  public final void showFrame(SpriteImage image)
  {
    imageView.setImage(image);
  }
}
