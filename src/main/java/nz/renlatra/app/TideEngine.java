/*
 * Loads alternating high and low tide predictions from CSV, validates them, and answers time-based
 * tide queries in the Pacific/Auckland zone. The constructor builds the read-only reference list
 * and per-year extreme thresholds. Every query then calls events(highOffset, lowOffset), which
 * shifts highs and lows by whole minutes and caches each shifted list. Overloads taking a boolean
 * end apply -5 minutes plus any refinement to both kinds. Static helpers format times, labels and
 * countdowns.
 */
package nz.renlatra.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TideEngine {
    public static final ZoneId ZONE = ZoneId.of("Pacific/Auckland");
    public static final long MINUTE = 60_000L;
    private final List<Event> reference;
    /**
     * Keyed by Auckland year, each value is {95th percentile of high heights, 5th percentile of
     * low heights, NaN in a year without lows}; isExtreme reads it.
     */
    private final Map<Integer, double[]> extremes = new HashMap<>();
    private final Map<String,List<Event>> corrected = new HashMap<>();
    public static final class Event {
        /**
         * referenceTime keeps the unshifted time, so isExtreme's year lookup ignores offsets.
         */
        public final long time; public final double height; public final boolean high; public final long referenceTime;
        public Event(long t, double h, boolean hi) { this(t,h,hi,t); }
        public Event(long t, double h, boolean hi, long r) { time=t; height=h; high=hi; referenceTime=r; }
    }
    /**
     * angle goes from 0 to 180 between a high and the next low, and from 180 to 360 between a low
     * and the next high.
     */
    public static final class State { public final Event previous, next, nextHigh; public final double angle, height; public final boolean rising, approximate;
        public State(Event p, Event n, Event nh, double a, double h, boolean r, boolean x) { previous=p; next=n; nextHigh=nh; angle=a; height=h; rising=r; approximate=x; }}
    public TideEngine(Reader source) throws IOException {
        List<Event> events = new ArrayList<>();
        BufferedReader reader = new BufferedReader(source);
        if (!"utc_ms,height_m,kind".equals(reader.readLine())) throw new IOException("Unexpected tide data header");
        String line;
        while ((line=reader.readLine()) != null) {
            // Limit -1 keeps trailing empty fields, so "123,1.2," has three parts and fails on its
            // empty kind.
            String[] part = line.split(",", -1); if (part.length != 3 || !(part[2].equals("H") || part[2].equals("L"))) throw new IOException("Invalid tide row");
            final Event event; try { event = new Event(Long.parseLong(part[0]), Double.parseDouble(part[1]), part[2].equals("H")); } catch (NumberFormatException e) { throw new IOException("Invalid tide values", e); }
            if (!Double.isFinite(event.height) || event.height < -2 || event.height > 10) throw new IOException("Invalid height");
            // Each row must be strictly later than the one before, of the opposite kind, and at
            // most 18 hours after it.
            if (!events.isEmpty()) { Event p = events.get(events.size()-1); if (event.time <= p.time || event.high == p.high || event.time - p.time > 18*3600000L) throw new IOException("Invalid tide sequence"); }
            events.add(event);
        }
        if (events.size() < 3) throw new IOException("Not enough predictions"); reference = Collections.unmodifiableList(events);
        Map<Integer,List<Double>> highs=new HashMap<>(), lows=new HashMap<>();
        for (Event e : events) { int year=Instant.ofEpochMilli(e.time).atZone(ZONE).getYear(); (e.high?highs:lows).computeIfAbsent(year, k->new ArrayList<>()).add(e.height); }
        // These are nearest-rank percentiles. With 30 highs the index is ceil(28.5)-1 = 28, the
        // second largest; with 30 lows it is ceil(1.5)-1 = 1, the second smallest.
        for (int year : highs.keySet()) { List<Double> high=highs.get(year), low=lows.getOrDefault(year, new ArrayList<>()); Collections.sort(high); Collections.sort(low); extremes.put(year, new double[]{high.get((int)Math.ceil(high.size()*0.95)-1), low.isEmpty()?Double.NaN:low.get((int)Math.ceil(low.size()*0.05)-1)}); }
    }
    public List<Event> events(boolean endAdjustment) { return events(endAdjustment,0); }
    /**
     * end=true with refinement 2 gives offsets (-3, -3).
     */
    public List<Event> events(boolean endAdjustment,int refinement) { return events((endAdjustment?-5:0)+refinement,(endAdjustment?-5:0)+refinement); }
    /**
     * Synchronized so the cache lookup and insert happen together; equal offsets return the same
     * read-only list.
     */
    public synchronized List<Event> events(int highOffset,int lowOffset) {
        final String key = highOffset+":"+lowOffset; if (corrected.containsKey(key)) return corrected.get(key);
        List<Event> result = new ArrayList<>(); Event previous=null;
        // If unequal offsets push an event to or before its predecessor, this throws and nothing
        // is cached.
        for (Event source : reference) { Event next=new Event(source.time+(source.high?highOffset:lowOffset)*MINUTE,source.height,source.high,source.referenceTime); if (previous != null && next.time <= previous.time) throw new IllegalArgumentException("Offsets reverse tide sequence"); result.add(next); previous=next; }
        List<Event> frozen=Collections.unmodifiableList(result); corrected.put(key,frozen); return frozen;
    }
    public State state(long now, boolean end) { return state(now,end,0); }
    public State state(long now, boolean end, int refinement) { return state(now,(end?-5:0)+refinement,(end?-5:0)+refinement); }
    /**
     * Returns null when now is outside [first, last) or no high follows. Height uses cosine
     * easing: with a previous low of 0.4 m and a next high of 1.8 m, one third of the way through
     * gives angle 240 and 0.4 + 1.4*(1-cos 60°)/2 = 0.75 m. Any non-zero offset makes the state
     * approximate with height NaN.
     */
    public State state(long now, int highOffset,int lowOffset) { List<Event> events=events(highOffset,lowOffset); if (now < events.get(0).time || now >= events.get(events.size()-1).time) return null; Event previous=null,next=null,nextHigh=null; for (Event e:events) { if (e.time <= now) previous=e; else { if (next==null) next=e; if (e.high) { nextHigh=e; break; } } } if (previous==null||next==null||nextHigh==null) return null; double phase=(double)(now-previous.time)/(next.time-previous.time); boolean rising=!previous.high; double angle=rising?180+180*phase:180*phase; boolean approximate=highOffset!=0||lowOffset!=0; double height=approximate?Double.NaN:previous.height+(next.height-previous.height)*(1-Math.cos(phase*Math.PI))/2; return new State(previous,next,nextHigh,angle,height,rising,approximate); }
    public List<Event> daily(LocalDate day, boolean end) { return daily(day,end,0); }
    public List<Event> daily(LocalDate day, boolean end,int refinement) { return daily(day,(end?-5:0)+refinement,(end?-5:0)+refinement); }
    /**
     * An event shifted across midnight counts for its new Auckland date.
     */
    public List<Event> daily(LocalDate day,int highOffset,int lowOffset) { List<Event> result=new ArrayList<>(); for (Event event:events(highOffset,lowOffset)) if (Instant.ofEpochMilli(event.time).atZone(ZONE).toLocalDate().equals(day)) result.add(event); return result; }
    public double[] windowAngles(State s, int minutes, boolean end, int refinement) { return windowAngles(s,minutes,(end?-5:0)+refinement,(end?-5:0)+refinement); }
    /**
     * Finds the high beside s by exact time match, so s must come from the same offsets or {60,60}
     * is returned. Each angle scales the window against the neighbouring gap: 60 minutes over a
     * 6-hour gap gives 30°, capped at 180. At either end of the list the missing gap copies the
     * other one.
     */
    public double[] windowAngles(State s, int minutes, int highOffset,int lowOffset) {
        List<Event> events=events(highOffset,lowOffset); long high=(s.previous.high?s.previous:s.next).time; for (int i=0;i<events.size();i++) if (events.get(i).time==high) {
            double before = i>0?high-events.get(i-1).time:events.get(i+1).time-high; double after=i+1<events.size()?events.get(i+1).time-high:before;
            return new double[]{Math.min(180,minutes*180.0*MINUTE/before),Math.min(180,minutes*180.0*MINUTE/after)};
        } return new double[]{60,60};
    }
    /**
     * edge "after" zeroes the before angle and "before" zeroes the after angle; edge must be
     * non-null. The third value is 180 when high is true and 0 otherwise.
     */
    public double[] windowAngles(State s, int minutes, int highOffset,int lowOffset, boolean high, String edge) {
        List<Event> events=events(highOffset,lowOffset); long eventTime=(s.previous.high!=high?s.previous:s.next).time;
        for (int i=0;i<events.size();i++) if (events.get(i).time==eventTime) { double before=i>0?eventTime-events.get(i-1).time:events.get(i+1).time-eventTime; double after=i+1<events.size()?events.get(i+1).time-eventTime:before;
            return new double[]{edge.equals("after")?0:Math.min(180,minutes*180.0*MINUTE/before),edge.equals("before")?0:Math.min(180,minutes*180.0*MINUTE/after),high?180:0}; }
        return new double[]{0,0,high?180:0};
    }
    public Event nextLow(long now,boolean end,int refinement) { return nextLow(now,(end?-5:0)+refinement,(end?-5:0)+refinement); }
    public Event nextLow(long now,int highOffset,int lowOffset) { for (Event event : events(highOffset,lowOffset)) if (!event.high && event.time > now) return event; return null; }
    /**
     * highLabel always starts with "High", and for lows that word is swapped.
     */
    public static String eventLabel(long now,long time,boolean high){return highLabel(now,time).replaceFirst("High",high?"High":"Low");}
    /**
     * A high counts when it is at or above index 0 and a low when it is at or below index 1.
     * Returns false when the year has no thresholds or the height is NaN.
     */
    public boolean isExtreme(Event event){double[] limits=extremes.get(Instant.ofEpochMilli(event.referenceTime).atZone(ZONE).getYear());return limits!=null&&Double.isFinite(event.height)&&(event.high?event.height>=limits[0]:event.height<=limits[1]);}
    /**
     * Locale.ENGLISH keeps a decimal point, as in " · 1.2 m".
     */
    public static String heightLabel(Event event){return Double.isFinite(event.height)?String.format(Locale.ENGLISH," · %.1f m",event.height):"";}
    public static String shortDisplayEvent(Event event){return(event.high?"High ":"Low ")+time(event.time)+heightLabel(event);}
    public static String displayEvent(long now,Event event){return eventLabel(now,event.time,event.high)+heightLabel(event);}
    public long endTime(){return reference.get(reference.size()-1).time;}
    /**
     * Produces text such as "3:05 pm", with the English AM/PM lower-cased.
     */
    public static String time(long time){return DateTimeFormatter.ofPattern("h:mm a",Locale.ENGLISH).format(Instant.ofEpochMilli(time).atZone(ZONE)).toLowerCase(Locale.ENGLISH);}  
    /**
     * The day part is empty for today, "tomorrow " for the next Auckland day, and otherwise the
     * ISO date followed by a space.
     */
    public static String highLabel(long now,long high){LocalDate today=Instant.ofEpochMilli(now).atZone(ZONE).toLocalDate();LocalDate highDay=Instant.ofEpochMilli(high).atZone(ZONE).toLocalDate();String day=highDay.equals(today)?"":highDay.equals(today.plusDays(1))?"tomorrow ":highDay+" ";return "High "+day+time(high);}  
    /**
     * Rounds up to whole minutes, clamped at zero. For example, 61.5 minutes ahead gives
     * (3,690,000 + 59,999)/60,000 = 62, shown as "In 1h 2m".
     */
    public static String countdown(long now,long high){long minutes=Math.max(0,(high-now+MINUTE-1)/MINUTE);return minutes==0?"High tide now":"In "+(minutes>=60?minutes/60+"h ":"")+(minutes%60)+"m";}
}
