package enri;

/**
 * World coordinates in nautical miles from an origin, x east and y north, and their screen
 * pixels around a world centre.
 */
public class Coordinate{
  static double lat0,lon0,unit=1.0;
  public int centsx,centsy;
  double scale=1.0,wcx,wcy;

  public static void setOrigin(double xlat0,double xlon0,double xunit){
    lat0=xlat0;lon0=xlon0;unit=xunit;
  }

  // 60 NM a degree of latitude; a degree of longitude shrinks with cos(lat0)
  public static float[] toXY(double lat,double lon){
    float x=(float)((lon-lon0)*60*Math.cos(Math.toRadians(lat0))*unit);
    float y=(float)((lat-lat0)*60*unit);
    return new float[]{x,y};
  }

  // pixels a world unit
  public void setScale(double xscale){
    scale=xscale;
  }

  public void setScreenCent(int sx,int sy){
    centsx=sx;centsy=sy;
  }

  public int getsx(double wx){
    return centsx+(int)Math.round((wx-wcx)*scale);
  }

  // screen y grows downward
  public int getsy(double wy){
    return centsy-(int)Math.round((wy-wcy)*scale);
  }

  public double getwx(int sx){
    return wcx+(sx-centsx)/scale;
  }

  public double getwy(int sy){
    return wcy-(sy-centsy)/scale;
  }

  // the world point shown at the screen centre
  public void offCenter(double wx,double wy){
    wcx=wx;wcy=wy;
  }

  // the world point under the screen pixel becomes the centre
  public void offCenter(int sx,int sy){
    offCenter(getwx(sx),getwy(sy));
  }
}
