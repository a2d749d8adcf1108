/*
 * Shows a MainCanvas on first start and, as its Runnable body, repeats a held key: after a 320 ms
 * delay it keeps calling canvas.handleKey until pendingKey is -1000 again.
 */
package Obnedor;

import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Obnedor_2 extends MIDlet implements Runnable {
  Display display;
  MainCanvas canvas;
  private boolean started = false;
  Thread thread = new Thread(this);
  /**
   * -1000 means no key is held; both loops in run end as soon as it holds that value.
   */
  int pendingKey = -1000;

  public void startApp() {
    if (!started) {
      started = true;
      display = Display.getDisplay(this);
      canvas = new MainCanvas(this);
      this.display.setCurrent(this.canvas);
    }
    else {
      // Later calls, such as on resume, only notify the canvas through sizeChanged(0, 0).
      canvas.sizeChanged(0,0);
    }
  }

  public void destroyApp(boolean unconditional) {
  }

  public void pauseApp() {
  }

  public void run() {
     try {
       int sleepTime = 70;
       long previousTime = 0;
       if (pendingKey != -1000) {
          // initial delay before the key starts repeating
          previousTime = new Date().getTime();
          while (pendingKey != -1000) {
            if (new Date().getTime() > previousTime + 320) break;
            Thread.sleep(8);
          }
          previousTime = new Date().getTime();
          // repeat the key, adapting the delay to the measured cycle time
          while (pendingKey != -1000) {
             canvas.handleKey(pendingKey);
             Thread.sleep(sleepTime);
             long time = new Date().getTime();
             int diff = (int)(time - previousTime);
             previousTime = time;
             // Keeps each cycle between 60 and 80 ms: a 100 ms cycle at sleep 70 lowers sleep to
             // 60, and a cycle under 60 ms raises it by 10; sleep never goes below 20.
             if (diff < 60) {
                sleepTime += 10;
             }
             else if (diff > 80) {
                if (sleepTime >= 25) sleepTime -= 10;
             }
          }
       }
     }
     catch (InterruptedException e) {
     }
  }
}
