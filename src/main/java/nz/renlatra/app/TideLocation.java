/*
 * Holds a fixed catalogue of tide locations. Each pairs a display name and region with a
 * prediction source key and whole-minute corrections for high and low tide. Entries are built once
 * in ALL. A short constructor fills in Tauranga defaults, and a full one sets region, source and
 * an optional proxy note. Lookups scan ALL in order: inRegion filters by region name and find
 * matches by id.
 */
package nz.renlatra.app;

public final class TideLocation {
    /**
     * source is a lowercase key shared by every entry that uses the same predictions. proxy is
     * null unless the entry carries a free-text note about borrowed data. lowPublished is false
     * when no separate low correction was given.
     */
    public final String id, name, shortName, region, source, proxy; public final int highMinutes, lowMinutes; public final boolean lowPublished;
    /**
     * This short form is for Tauranga-region entries: region "Tauranga", source "tauranga" and no
     * proxy.
     */
    private TideLocation(String i,String n,String s,int h,Integer l){this(i,n,s,h,l,"Tauranga","tauranga",null);}
    /**
     * A null low correction copies the high one. Bowentown's (-5, null) yields lowMinutes -5 with
     * lowPublished false, while Ōmokoroa's (48, 52) keeps both values and sets lowPublished true.
     */
    private TideLocation(String i,String n,String s,int h,Integer l,String r,String source,String proxy){region=r;this.source=source;this.proxy=proxy;id=i;name=n;shortName=s;highMinutes=h;lowMinutes=l!=null?l:h;lowPublished=l!=null;}
    /**
     * These names must match the region strings in ALL exactly for inRegion to return their
     * entries.
     */
    public static final String[] REGIONS={"Tauranga","Eastern Coromandel","Raglan","Porirua & Kāpiti","Firth of Thames"};
    /**
     * inRegion keeps this catalogue order, and it also decides which entry find returns first.
     * Several entries share one source key: every "thames" entry has zero corrections, while the
     * "coromandel" entries all use -21 for highs and -15 for lows.
     */
    public static final TideLocation[] ALL={new TideLocation("Tauranga","Tauranga · reference port","Tauranga",0,0),new TideLocation("Bowentown","Bowentown – Katikati Entrance","Bowentown",-5,null),new TideLocation("KauriPoint","Katikati – Kauri Point","Kauri Point",30,null),new TideLocation("Omokoroa","Ōmokoroa","Ōmokoroa",48,52),new TideLocation("TownWharf","Town Wharf, Tauranga","Town Wharf",20,null),new TideLocation("Moturiki","Moturiki Island (Mount Maunganui)","Moturiki Island",-23,-17),new TideLocation("WaihiBeach","Waihi Beach","Waihi Beach",-24,-18),new TideLocation("PapamoaBeach","Papamoa Beach","Papamoa Beach",-40,null),new TideLocation("Kaituna","Kaituna River Entrance","Kaituna Entrance",-18,37),new TideLocation("Maketu","Maketu","Maketu",-27,-21),new TideLocation("Athenree","Athenree · Kauri Point default","Athenree",30,null),new TideLocation("Whiritoa","Whiritoa","Whiritoa",-24,-18,"Eastern Coromandel","tauranga","Waihi Beach coastal proxy"),new TideLocation("Whangamata","Whangamatā","Whangamatā",-6,-8,"Eastern Coromandel","tauranga",null),new TideLocation("Onemana","Onemana","Onemana",-24,-18,"Eastern Coromandel","tauranga","Waihi Beach coastal proxy"),new TideLocation("Opoutere","Opoutere Beach","Opoutere Beach",-24,-18,"Eastern Coromandel","tauranga","Waihi Beach coastal proxy; beach only, not harbour"),new TideLocation("Pauanui","Pauanui","Pauanui",-4,-2,"Eastern Coromandel","tauranga",null),new TideLocation("Tairua","Tairua","Tairua",7,18,"Eastern Coromandel","tauranga",null),new TideLocation("Whitianga","Whitianga","Whitianga",0,0,"Eastern Coromandel","whitianga",null),new TideLocation("Raglan","Raglan Harbour","Raglan Harbour",0,0,"Raglan","raglan",null),new TideLocation("Ngarunui","Ngarunui Beach","Ngarunui Beach",-6,-9,"Raglan","port-taranaki","Manu Bay coastal proxy"),new TideLocation("ManuBay","Manu Bay","Manu Bay",-6,-9,"Raglan","port-taranaki",null),new TideLocation("WhaleBay","Whale Bay","Whale Bay",-6,-9,"Raglan","port-taranaki","Manu Bay coastal proxy"),new TideLocation("Indicators","Indicators","Indicators",-6,-9,"Raglan","port-taranaki","Manu Bay coastal proxy"),new TideLocation("Ruapuke","Ruapuke Beach","Ruapuke Beach",-6,-9,"Raglan","port-taranaki","Manu Bay coastal proxy"),new TideLocation("TitahiBay","Tītahi Bay","Tītahi Bay",-7,-18,"Porirua & Kāpiti","karehana","Karehana Bay nearby reference; estimated for Tītahi Bay"),new TideLocation("KarehanaBay","Karehana Bay / Plimmerton","Karehana Bay / Plimmerton",-7,-18,"Porirua & Kāpiti","karehana",null),new TideLocation("ManaMarina","Mana Marina / Porirua Harbour","Mana Marina / Porirua Harbour",0,0,"Porirua & Kāpiti","mana-marina",null),new TideLocation("MakaraBeach","Mākara Beach","Mākara Beach",-40,-40,"Porirua & Kāpiti","makara",null),new TideLocation("Paraparaumu","Paraparaumu Beach","Paraparaumu Beach",-20,-20,"Porirua & Kāpiti","port-taranaki","Published approximate time correction; no local height published"),new TideLocation("Waikanae","Waikanae River Entrance","Waikanae River Entrance",0,-4,"Porirua & Kāpiti","waikanae",null),new TideLocation("RangatiraPoint","Kāpiti Island – Rangatira Point","Kāpiti Island – Rangatira Point",3,1,"Porirua & Kāpiti","rangatira",null),new TideLocation("WaioruaBay","Kāpiti Island – Waiorua Bay","Kāpiti Island – Waiorua Bay",0,1,"Porirua & Kāpiti","waiorua",null),new TideLocation("OtakiBeach","Ōtaki Beach","Ōtaki Beach",13,9,"Porirua & Kāpiti","otaki",null),new TideLocation("Thames","Thames / Tararū","Thames / Tararū",0,0,"Firth of Thames","thames",null),new TideLocation("Kaiaua","Kaiaua","Kaiaua",0,0,"Firth of Thames","thames","Thames nearby reference; estimated local times and heights"),new TideLocation("Miranda","Pūkorokoro / Miranda","Pūkorokoro / Miranda",0,0,"Firth of Thames","thames","Thames nearby reference; estimated local times and heights"),new TideLocation("ThorntonBay","Thornton Bay","Thornton Bay",0,0,"Firth of Thames","thames","Thames nearby reference; estimated local times and heights"),new TideLocation("NgarimuBay","Ngarimu Bay","Ngarimu Bay",0,0,"Firth of Thames","thames","Thames nearby reference; estimated local times and heights"),new TideLocation("TePuru","Te Puru","Te Puru",0,0,"Firth of Thames","thames","Thames nearby reference; estimated local times and heights"),new TideLocation("Waiomu","Waiomu","Waiomu",0,0,"Firth of Thames","thames","Thames nearby reference; estimated local times and heights"),new TideLocation("Tapu","Tapu","Tapu",0,0,"Firth of Thames","thames","Thames nearby reference; estimated local times and heights"),new TideLocation("TeMata","Te Mata","Te Mata",0,0,"Firth of Thames","thames","Thames nearby reference; estimated local times and heights"),new TideLocation("WaikawauFirth","Waikawau boat ramp (Firth)","Waikawau boat ramp (Firth)",-21,-15,"Firth of Thames","coromandel","Coromandel Harbour reference; estimated local times and heights"),new TideLocation("Kereta","Kereta","Kereta",-21,-15,"Firth of Thames","coromandel","Coromandel Harbour reference; estimated local times and heights"),new TideLocation("WilsonBay","Wilson Bay","Wilson Bay",-21,-15,"Firth of Thames","coromandel","Coromandel Harbour reference; estimated local times and heights"),new TideLocation("ManaiaHarbour","Manaia Harbour","Manaia Harbour",-21,-15,"Firth of Thames","coromandel","Coromandel Harbour reference; estimated local times and heights"),new TideLocation("TeKouma","Te Kouma Harbour / Sugarloaf","Te Kouma Harbour / Sugarloaf",-21,-15,"Firth of Thames","coromandel","Coromandel Harbour reference; estimated local times and heights")};
    /**
     * Returns a new array on each call, in ALL order. A null or unknown region gives an empty
     * array, because equals is called on each entry's non-null region.
     */
    public static TideLocation[] inRegion(String r){java.util.ArrayList<TideLocation> result=new java.util.ArrayList<>(); for(TideLocation l:ALL)if(l.region.equals(r))result.add(l); return result.toArray(new TideLocation[0]);}
    /**
     * An unmatched id falls back to ALL[1], the Bowentown entry, not to the Tauranga reference
     * port at ALL[0].
     */
    public static TideLocation find(String id){for(TideLocation l:ALL)if(l.id.equals(id))return l; return ALL[1];}
    /**
     * True only for the Athenree entry, whose corrections equal Kauri Point's: 30 minutes, with no
     * published low.
     */
    public boolean athenree(){return id.equals("Athenree");}
    /**
     * Adds a plus sign for zero and positive values: 30 gives "+30", 0 gives "+0", and -5 keeps
     * its own minus as "-5".
     */
    public static String signed(int v){return (v>=0?"+":"")+v;}
}
