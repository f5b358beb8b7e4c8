/*
 * Records a pause as an integer, written out as "Pause n" and read back from the single token
 * after that word.
 */
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

//----------------
// PauseDrawingElement
//----------------
final class PauseDrawingElement extends DrawingElement {
  int pause;
  
  private gdraw app;
  
  public void setApplet( gdraw s ) {
      app = s;
  }

  public PauseDrawingElement(gdraw s, int pause) {
      app = s;
      this.pause = pause;
  }

  public PauseDrawingElement(gdraw s, StringTokenizer t) throws NoSuchElementException, NumberFormatException {
      app = s;
      // Reads only one token; anything after it is left in the tokenizer.
      pause = Integer.parseInt(t.nextToken());
  }
  
  public int getPause() {
    return pause;
  }
  
  public String toString() {
    StringBuffer buffer = new StringBuffer("Pause ");
    buffer.append(pause);
    return buffer.toString();
  }
}
