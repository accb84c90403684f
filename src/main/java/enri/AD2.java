package enri;

/**
 * An aerodrome from one line of Aerodrome.txt: "RJTT    353312.00N 1394652.00E".
 */
public class AD2{
  public float x,y;

  public AD2(String line){
    String[] sa=line.trim().split(" +");
    float[] z=Coordinate.toXY(Util.getDeg(sa[1]),Util.getDeg(sa[2]));
    x=z[0];y=z[1];
  }
}
