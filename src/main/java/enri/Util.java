package enri;

public class Util{
  // "210000.00N" (DDMMSS.ss) or "1501900.00E" (DDDMMSS.ss) to degrees, S and W negative
  public static double getDeg(String s){
    s=s.trim();
    char h=s.charAt(s.length()-1);
    double v=Double.parseDouble(s.substring(0,s.length()-1));
    int d=(int)(v/10000);
    int m=(int)(v/100)%100;
    double deg=d+m/60.0+(v-d*10000-m*100)/3600.0;
    return (h=='S' || h=='W')? -deg: deg;
  }

  // seconds of day to "HH:MM:SS"
  public static String getTod(int sss){
    return String.format("%02d:%02d:%02d",sss/3600,sss/60%60,sss%60);
  }

  // a Japanese aerodrome
  public static boolean isDomes(String icao){
    return icao.startsWith("RJ") || icao.startsWith("RO");
  }
}
