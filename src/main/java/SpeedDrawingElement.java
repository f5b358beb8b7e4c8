/*
 * Records a replay speed as a double, written out as "Speed x" and read back from the single token
 * after that word.
 */
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

//----------------
// SpeedDrawingElement
//----------------
final class SpeedDrawingElement extends DrawingElement {
  double speed;
  
  private gdraw app;
  
  public void setApplet( gdraw s ) {
      app = s;
  }

  public SpeedDrawingElement(gdraw s, double speed) {
      app = s;
      this.speed = speed;
  }

  public SpeedDrawingElement(gdraw s, StringTokenizer t) throws NoSuchElementException, NumberFormatException {
      app = s;
      // Reads back what toString writes: Double.toString gives "2.0" for 2 and "1.5" for 1.5, and
      // parseDouble reads both.
      speed = Double.parseDouble(t.nextToken());
  }
  
  public double getSpeed() {
    return speed;
  }
  
  public String toString() {
    StringBuffer buffer = new StringBuffer("Speed ");
    buffer.append(speed);
    return buffer.toString();
  }
}
