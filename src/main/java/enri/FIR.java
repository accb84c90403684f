package enri;

/**
 * A FIR boundary point from one line of FIR_Boundary.txt, laid out like an AD2 line:
 * "ATIGO   210000.00N 1501900.00E".
 */
public class FIR extends AD2{
  public String name;

  public FIR(String line){
    super(line);
    name=line.trim().split(" +")[0];
  }
}
