package enri;

/**
 * One track record: flight index, seconds of day and world position.
 */
public class Dot{
  public short indx;
  public int sss;
  public float wx,wy;

  public Dot(short indx,int sss,float wx,float wy){
    this.indx=indx;this.sss=sss;this.wx=wx;this.wy=wy;
  }
}
