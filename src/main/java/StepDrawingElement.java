import java.util.NoSuchElementException;
import java.util.StringTokenizer;

//----------------
// StepDrawingElement
//----------------
final class StepDrawingElement extends DrawingElement {
  String stepTitle;
  int stepNumber;
  
  private gdraw app;
  
  public void setApplet( gdraw s ) {
      app = s;
  }

  public StepDrawingElement(gdraw s, int stepNumber, String stepTitle) {
      this.stepNumber = stepNumber;
      this.stepTitle = stepTitle;
  }

  public StepDrawingElement(gdraw s, StringTokenizer t) throws NoSuchElementException, NumberFormatException {
      app = s;
      stepNumber = Integer.parseInt(t.nextToken());
      // the rest of the line is the title
      if ( t.hasMoreTokens() ) {
          // An empty delimiter set returns everything left on the line as one token, spaces
          // included; the one space after the number is dropped. The tokenizer keeps the empty
          // delimiter set afterwards.
          stepTitle = t.nextToken("");
          if ( stepTitle.startsWith(" ") ) {
              stepTitle = stepTitle.substring(1);
          }
      } else {
          // Without a title, the field is an empty string rather than null.
          stepTitle = "";
      }
  }
  
  public int getStepNumber() {
    return stepNumber;
  }
  
  public String getStepTitle() {
    return stepTitle;
  }
  
  public String toString() {
    StringBuffer buffer = new StringBuffer("Step ");
    buffer.append(stepNumber);
    buffer.append(" ");
    buffer.append(stepTitle);
    return buffer.toString();
  }
}
