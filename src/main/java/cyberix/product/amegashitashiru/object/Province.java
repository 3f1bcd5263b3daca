/*
 * Holds the map's provinces, loaded from a block-per-province text format in two passes. create()
 * builds every Province and fills the static provinces array. After Route.create has run, set()
 * links rulers, besiegers, governors, likes, dislikes and construction acts, then gives each
 * province its own routes. Path runs shortest-path searches that write length and parent into
 * every province, so each search replaces the last one's results. memorize/recover snapshot and
 * restore those results, and save() writes the same block format back.
 */
package cyberix.product.amegashitashiru.object;

import android.graphics.Color;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.process.clan.Recruit;
import cyberix.product.amegashitashiru.process.demesne.Construct;

/**
 * Fields such as realStr, morale, noteworthy, traits, likes and dislikes are used here but not
 * declared, so they come from Actor.
 */
public final class Province extends Actor {
    public final int x, y;
    /**
     * Indexes into the castleNames, provinceNames and regionNames string arrays; provinces with
     * the same provinceName share one kokushi and one shugo entry.
     */
    int castleName, provinceName, regionName;
    public final int production;
    public final byte nameDirection;
    public boolean selectable = true;
    /**
     * Cached on the first getCastleName call and shared by all provinces.
     */
    static String[] castleNames = null;
    
    /**
     * Stays null until set() runs, so every method that loops over routes needs set() to have run
     * first.
     */
    Route[] routes;
    Province parent;
    /**
     * Scratch results of the latest Path search, overwritten by the next one; origLength and
     * origParent hold the copy taken by memorize().
     */
    float length, origLength;
    Province origParent;
    Man ruler, besieger;
    ArrayList<Recruit.Clan> clans = new ArrayList<Recruit.Clan>();
    /**
     * clan -1 means no clan, and save() writes a clan line only when it is 0 or more; getEconomy()
     * maps economy onto bands 0 to 4.
     */
    int clan = -1, economy = 100;
    /**
     * Keyed by provinceName, not by province, so all provinces of one named province share one
     * governor.
     */
    static SparseArray<Man> shugos = new SparseArray<Man>(),
        kokushis = new SparseArray<Man>();
    Act construction;
    
    /**
     * Expects the reader just past the "id {" header; reads x, y, name and production lines in
     * that fixed order, then optional keyed lines up to the closing brace.
     */
    public Province(String id, BufferedReader reader) throws Exception {
        super(id);
        x = Integer.valueOf(reader.readLine().replace("x=", "").trim());
        y = Integer.valueOf(reader.readLine().replace("y=", "").trim());
        String str = reader.readLine();
        // The name line is "name=castle,province,region"; with "name=3,5" the start index passes
        // the end index, so the second parse throws, castleName stays 3 and the other two stay 0.
        try {
            castleName = Integer.parseInt(str.substring(
                str.indexOf('=') + 1, str.indexOf(',')));
            provinceName = Integer.parseInt(str.substring(
                str.indexOf(',') + 1, str.lastIndexOf(',')));
            regionName = Integer.parseInt(str.substring(
                str.lastIndexOf(',') + 1));
        } catch (Exception ex){
            System.out.println(id + ":" + str);
        }
        production = Integer.valueOf(reader.readLine().replace("production=", "").trim());
        byte direction = 0;
        while (true) {
            str = reader.readLine();
            // Any line containing a closing brace ends the block, so each nested block must be
            // read to its end by an inner loop.
            if (str.contains("}")) break;
            // Checked before "clan" because "clans" also contains "clan".
            if (str.contains("clans")) {
                // The line read by this condition is discarded, and Recruit.Clan reads the rest of
                // its entry from the reader.
                while (!reader.readLine().contains("}")){
                    clans.add(new Recruit.Clan(reader));
                }
            } else if (str.contains("clan")) {
                clan = Integer.parseInt(str.substring(str.indexOf('=') + 1));
            } else if (str.contains("nameDir")){
                direction = Byte.parseByte(str.substring(str.indexOf('=') + 1));
            } else if (str.contains("strength")){
            	realStr = Integer.parseInt(str.substring(str.indexOf('=') + 1));
            } else if (str.contains("morale")){
            	morale = Float.parseFloat(str.substring(str.indexOf('=') + 1));
            } else if (str.contains("noteworthy")) {
                noteworthy = true;
            } else if (str.contains("traits")) {
                while (true) {
                    str = reader.readLine();
                    if (str.contains("}")) break;
                    // Each trait line becomes the id of the string resource "trait" plus the name,
                    // and getIdentifier gives 0 for a name with no such resource.
                    traits.add(Game.resources().getIdentifier(
                        "trait" + str.trim(), "string", Game.packageName()));
                }
            } else if (str.contains("{")){
                Game.skip(reader);
            }
        }
        nameDirection = direction;
    }
    
    /**
     * Lines without an opening brace are ignored; the id is the text before the first space. A
     * parse error stops reading but keeps the provinces built so far.
     */
    public static void create(BufferedReader reader) {
        ArrayList<Province> created = new ArrayList<Province>();
        try {
            // create provinces
            String str;
            while ((str = reader.readLine()) != null) {
                if (!str.contains("{")){
                } else {
                    created.add(new Province(
                        str.substring(0, str.indexOf(" ")), reader));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Replaces the whole static array, and its order decides save order and isFirstProvince
        // grouping.
        provinces = new Province[created.size()];
        for (int i = 0; i < provinces.length; i++){
            provinces[i] = created.get(i);
        }
    }
    
    /**
     * Must run after create(), since ids are resolved through get(), and after Route.create(),
     * whose routes it spreads onto provinces.
     */
    public static void set(BufferedReader reader){
        try {
            // set rulers, etc.
            String str;
            while ((str = reader.readLine()) != null) {
                if (!str.contains("{")) {
                } else {
                    // get returns null for an unknown id.
                    Province p = get(str.substring(0, str.indexOf(" ")));
                    while (true) {
                        str = reader.readLine();
                        if (str.contains("}")) break;
                        // A ruler is also added to that ruler's own provinces list, so both sides
                        // of the link stay in step.
                        if (str.contains("ruler")){
                            p.ruler = Man.get(str.substring(str.indexOf("=") + 1));
                            p.ruler.provinces.add(p);
                        } else if (str.contains("besieger")){
                            p.besieger = Man.get(str.substring(str.indexOf("=") + 1));
                        } else if (str.contains("kokushi")){
                            // Keyed by provinceName; SparseArray.append replaces an existing key,
                            // so the last province listing a governor for a name wins.
                            kokushis.append(
                                p.provinceName, Man.get(str.substring(str.indexOf('=') + 1)));
                        } else if (str.contains("shugo")){
                            shugos.append(
                                p.provinceName, Man.get(str.substring(str.indexOf('=') + 1)));
                        } else if (str.contains("dislikes {")){
                            while (true) {
                                str = reader.readLine();
                                if (str.contains("}")) break;
                                p.dislikes.add(Man.get(str.trim()));
                            }
                        } else if (str.contains("likes {")){
                            while (true) {
                                str = reader.readLine();
                                if (str.contains("}")) break;
                                p.likes.add(Man.get(str.trim()));
                            }
                        } else if (str.contains("construction=")){
                            // The number is an index into Act.acts, the same index save() writes
                            // with indexOf.
                            p.construction =
                                Act.acts.get(
                                    Integer.parseInt(str.substring(str.indexOf('=') + 1)));
                        }else if (str.contains("{")){
                            Game.skip(reader);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // create routes of each province.
        ArrayList<Route> allRoutes = Route.routes;
        // Each route goes into the sets of both ends, so a province sees every route touching it;
        // array order follows HashSet iteration, not file order.
        HashMap<Province, HashSet<Route>> routesOf =
            new HashMap<Province, HashSet<Route>>();
        for (Province p: provinces){
            routesOf.put(p, new HashSet<Route>());
        }
        for (int i = 0, n = allRoutes.size(); i < n; i++){
            Route r = allRoutes.get(i);
            routesOf.get(r.end1).add(r);
            routesOf.get(r.end2).add(r);
        }
        for (Province p : provinces){
            HashSet<Route> set = routesOf.get(p);
            p.routes = new Route[set.size()];
            int ii = 0;
            for (Route r : set){
                p.routes[ii] = r;
                ii++;
            }
        }
    }
    
    /**
     * Linear search by id; "n/a" and "N/A" give null without the not-found message.
     */
    public static Province get(String name){
        if ((name.equals("n/a")) ||
            (name.equals("N/A"))){
            return null;
        }
        for (Province p : provinces){
            if (p.id.equals(name)) return p;
        }
        System.out.println("Cannot find Province:" + name + '.');
        return null;
    }
    
    /**
     * Writes provinces.txt in dir, and FileWriter replaces any old contents.
     */
    public static void save(File dir) {
        try {
            File file = new File(dir , "provinces" + ".txt");
            file.createNewFile();
            FileWriter writer = new FileWriter(file);
            for (Province p : provinces){
                p.save(writer);
            }
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes the keys that the constructor and set() read back; any exception is swallowed, so a
     * failed write leaves the block cut short.
     */
    void save(FileWriter w){
    	try {
    		w.write(id + " {\n");
    		w.write("\tx=" + x + "\n");
    		w.write("\ty=" + y + '\n');
    		w.write("\tname=" + castleName + "," + provinceName + "," + regionName + "\n");
    		w.write("\tproduction=" + production + '\n');
    		w.write("\tnameDir=" + nameDirection + "\n");
    		w.write("\tstrength=" + realStr + "\n");
    		w.write("\tmorale=" + morale + "\n");
    		if (noteworthy) w.write("\tnoteworthy=true\n");
    		if (ruler != null) w.write("\truler=" + ruler.id + "\n");
    		if (besieger != null) w.write("\tbesieger=" + besieger.id + "\n");
    		if (construction != null){
    			w.write("\tconstruction=" + Act.acts.indexOf(construction) + '\n');
    		}
    		if (clan >= 0) w.write("\tclan=" + clan + "\n");
            // Governors are written once per provinceName, in the block of its first province, so
            // reloading does not append the same governor twice.
            if (isFirstProvince()){
                if (kokushis.get(provinceName) != null){
                    w.write("\tkokushi=" + kokushis.get(provinceName).id + "\n");
                }
                if (shugos.get(provinceName) != null){
                    w.write("\tshugo=" + shugos.get(provinceName).id + "\n");
                }
            }
    		if (!clans.isEmpty()){
    			w.write("\tclans {\n");
    			for (Recruit.Clan c : clans){
    				c.save(w);
    			}
    			w.write("\t}\n");
    		}
    		super.save(w);
    		w.write("}\n");
    	} catch (Exception ex) {
    	}
    }
    
    /**
     * For provinceNames 4, 4, 7 in array order this gives true, false, true: only an element whose
     * predecessor has a different provinceName counts as first.
     */
    private boolean isFirstProvince(){
        int i = 0;
        for (Province p : provinces){
            if (p == this) break;
            i++;
        }
        if ((i == 0) || (provinces[i - 1].provinceName != provinceName)){
            return true;
        }
        return false;
    }
    
    /**
     * Economy above 800 makes a province important at once; otherwise it is important if it
     * borders a province ruled by Man.pc(), or else if its ruler is important, and an unruled one
     * is not.
     */
    public boolean isImportant(){
        if (economy <= 800){
            // important if it borders one of PC's provinces.
            for (Route r : routes){
                Province neighbour = (r.end1 == this) ? r.end2 : r.end1;
                if (neighbour.ruler == Man.pc()){
                    return true;
                }
            }
            return (ruler == null) ? false : ruler.isImportant();
        } else {
            return true;
        }
    }

    public String toString(){
        return getCastleName();
    }
    
    /**
     * Only castle names are cached; province and region names reread the resource array on each
     * call.
     */
    public String getCastleName(){
        if (castleNames == null){
            castleNames = 
                Game.resources().getStringArray(R.array.castleNames);
        }
        return castleNames[castleName];
    }
    
    public String getProvinceName(){
        return Game.resources().getStringArray(R.array.provinceNames)[provinceName];
    }
    
    public String getRegionName(){
        return Game.resources().getStringArray(R.array.regionNames)[regionName];
    }
    
    public Province getLocation(){
        return this;
    }

    public int getRoutesSize(){
        return routes.length;
    }
    
    public Route getRoute(int i){
        return routes[i];
    }
    
    public Man getRuler(){
        return ruler;
    }
    
    /**
     * Checks run in order and the first match wins: no ruler white, Man.pc() blue, at war red,
     * Man.pc() under the ruler green, the ruler under Man.pc() cyan, otherwise yellow.
     */
    public int getColor(){
        if (ruler == null){
            return Color.WHITE;
        } else if (Man.pc() == ruler){
            return Color.BLUE;
        } else if (Man.pc().isAtWarWith(ruler)){
            return Color.RED;
        } else if (Man.pc().isUnder(ruler)){
            return Color.GREEN;
        } else if (ruler.isUnder(Man.pc())){
            return Color.CYAN;
        } else {
            return Color.YELLOW;
        }
    }
    
    /**
     * Compound assignment on an int truncates: 7 with Assessed gives 8 (8.4), and 10 with both
     * traits gives 12 then 9 (9.6).
     */
    public int production(){
        int p = production;
        if (traits.contains(R.string.traitAssessed)){
            p *= 1.2f;
        }
        if (traits.contains(R.string.traitMarsh)){
            p *= 0.8f;
        }
        return p;
    }
    
    public int getEconomy(){
    	// 1000 or more gives 4, negative gives 0, otherwise economy / 200, so 100 gives 0, 450
    	// gives 2 and 999 gives 4.
    	return (economy >= 1000) ? 4 : ((economy < 0) ? 0 : economy / 200);
    }
    
    public int economy(){
    	return economy;
    }
  
    /**
     * The ruler defends only while located in this province; otherwise the province defends
     * itself.
     */
    public Actor getDefender(){
        return (ruler != null) && (ruler.getLocation() == this) ?
            ruler : this;
    }

    /**
     * Empty unless besieged; adds the besieger and the mobilized men in its court and its liege's
     * court who are commanded by it, then does the same for the ruler if the ruler is present.
     */
    public ArrayList<Man> getArmies(ArrayList<Man> result){
        result.clear();
        if (besieger != null){
            result.add(besieger);
            ArrayList<Man> court = besieger.court;
            for (int i = court.size() - 1; i >= 0; i--){
                Man m = court.get(i);
                if ((m.commander == besieger) && m.isMobilized()){
                    result.add(m);
                }
            }
            if (besieger.liege != null){
                court = besieger.liege.court;
                for (int i = court.size() - 1; i >= 0; i--){
                    Man m = court.get(i);
                    if ((m.commander == besieger) && m.isMobilized()){
                        result.add(m);
                    }
                }
            }
            if ((ruler != null) && (ruler.getLocation() == this)){
                result.add(ruler);
                court = ruler.court;
                for (int i = court.size() - 1; i >= 0; i--){
                    Man m = court.get(i);
                    if ((m.commander == ruler) && m.isMobilized()) result.add(m);
                }
                if (ruler.liege != null){
                    court = ruler.liege.court;
                    for (int i = court.size() - 1; i >= 0; i--){
                        Man m = court.get(i);
                        if ((m.commander == ruler) && m.isMobilized()){
                            result.add(m);
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * The besieger takes priority over the ruler, and the province itself is the fallback.
     */
    public Actor getOpponent(){
        Actor target = this;
        if (besieger != null){
            target = besieger;
        } else if (ruler != null){
            target = ruler;
        }
        return target;
    }

    /**
     * Sea crossings are judged by isSea(), which uses the parent from the latest Path search; on
     * land, a mountainous marsh island gives 1 × 2 × 1.5 × 0.6 = 1.8.
     */
    public float getFieldDefense(Actor d){
        float f;
        if (isSea()){
            f = (d.traits.contains(R.string.traitNavy)) ? 1f : 0.5f;
        } else {
            f = 1;
            if (traits.contains(R.string.traitMountainous)) f *= 2f;
            if (traits.contains(R.string.traitMarsh)) f *= 1.5f;
            if (isIsland()) f *= 0.6f;
            if (d instanceof Man){
                Man man = (Man)d;
                // The 1.5 bonus needs a besieging Man with the Fortification trait and some
                // resource left.
                if ((man.siege != null) && d.traits.contains(R.string.traitFortification) && (man.resource > 0)){
                   f *= 1.5f;
                }
            }
        }
        return f;
    }
    
    /**
     * Base 3; Dungeoned makes it 4.5, Extended makes it 6, and both make it 9.
     */
    public float getCastleDefense(Actor d){
        float f = 3;
        if (traits.contains(R.string.traitDungeoned)){
            f *= 1.5f;
        }
        if (traits.contains(R.string.traitExtended)){
            f *= 2;
        }
        return f;
    }
    
    public Man getKokushi(){
        return kokushis.get(provinceName);
    }
    
    public static Man getKokushi(int province){
        return kokushis.get(province);
    }
    
    /**
     * put replaces any governor already stored for that provinceName.
     */
    public static void setKokushi(int province, Man governor){
        kokushis.put(province, governor);
    }
    
    public Man getShugo(){
        return shugos.get(provinceName);
    }
    
    public static Man getShugo(int province){
        return shugos.get(province);
    }
    
    public static void setShugo(int province, Man governor){
        shugos.put(province, governor);
    }
    
    public int getClan(){
        return clan;
    }
    
    /**
     * True when the ruler is m or anyone under m; an unruled province is under no one.
     */
    public boolean isUnder(Man m){
        return (ruler != null) && (ruler == m || ruler.isUnder(m));
    }
    
    /**
     * Path searches pass through only provinces that are unbesieged and held by m's side.
     */
    public boolean isPassableFor(Man m){
        return (besieger == null) && isUnder(m);
    }
    
    /**
     * Trade stops only when both provinces have rulers and those rulers are at war.
     */
    public boolean isTradingWith(Province p){
        return (ruler == null) || (p.ruler == null) || !ruler.isAtWarWith(p.ruler);
    }
    
    /**
     * True when every route is a sea route, and also when there are no routes at all.
     */
    public boolean isIsland(){
    	for (Route r : routes) if (r.type != Route.SEA) return false;
    	return true;
    }

    /**
     * The ruler's strength is added only when the ruler is the defender, that is, present here.
     */
    public int getTotalStrength(){
        int str = realStr;
        Actor d = getDefender();
        if (d instanceof Man) str += ((Man)d).getTotalStrength();
        return str;
    }
    
    /**
     * Picks the neighbour whose ruler is at war with this ruler and has the highest prestige; ties
     * keep the first one found, and prestige must be above 0.
     */
    public Province getDanger(){
        Province danger = null;
        Province p;
        int prest = 0;
        for (Route r : routes){
            p = (r.end1 == this) ? r.end2 : r.end1;
            if ((p.ruler != ruler) && (p.ruler != null) && ruler.isAtWarWith(p.ruler) && (p.ruler.prestige > prest)){
                prest = p.ruler.prestige;
                danger = p;
            }
        }
        return danger;
    }
    
    /**
     * The construction's action must be a Construct, because it is cast without a check.
     */
    public void updateConstruction(){
        if (construction != null){
            ((Construct)construction.action).construct(construction);
        }
    }
    
    public Act getConstruction(){
        return construction;
    }
    
    /**
     * c must not be null; the proposer's mission points at the act until removeConstruction clears
     * it, and removeConstruction needs a construction set.
     */
    public void setConstruction(Act c){
        construction = c;
        if (c.proposer != null) c.proposer.mission = c;
    }
    
    public void removeConstruction(){
        if (construction.proposer != null){
            construction.proposer.mission = null;
        }
        construction = null;
    }
    
    public boolean isConstructible(){
        return besieger == null && construction == null;
    }
    
    /**
     * Needs a ruler; the province moves from its old ruler to a new Group added to Man.people,
     * both get the IKKI trait, and the province likes the new ruler.
     */
    public void rebel(){
        ruler.provinces.remove(this);
        ruler = new Group(this);
        Man.people.add(ruler);
        ruler.provinces.add(this);
        ruler.traits.add(Trait.IKKI);
        traits.add(Trait.IKKI);
        likes.add(ruler);
    }

    public Man getBesieger(){
        return besieger;
    }
    
    /**
     * A ruled province with any sea route to an unruled or non-hostile neighbour is never blocked;
     * otherwise the result is simply whether it is besieged.
     */
    public boolean isBlocked(){
        if (ruler != null){
            Province p;
            for (Route r : routes){
                if (r.type == Route.SEA){
                    p = (r.end1 == this) ? r.end2 : r.end1;
                    if ((p.ruler == null) || !(p.ruler.isAtWarWith(ruler))) return false;
                }
            }
        }
        return besieger != null;
    }
    
    /**
     * True when the province was reached from its search parent over a sea route, so it depends on
     * the latest Path search.
     */
    public boolean isSea(){
        if (parent != null){
            for (Route r : routes){
                if (((r.end1 == this && r.end2 == parent) || (r.end1 == parent && r.end2 == this)) &&
                    (r.type == Route.SEA)){
                    return true;
                }
            }
        }
        return false;
    }
 
    /**
     * memorize and recover let a caller run another search and then restore the earlier lengths
     * and parents.
     */
    static void memorize(){
        for (Province p : provinces){
            p.origLength = p.length;
            p.origParent = p.parent;
        }
    }
    
    static void recover(){
        for (Province p : provinces){
            p.length = p.origLength;
            p.parent = p.origParent;
        }
    }
    
    public float length(){
        return length;
    }
    
    /**
     * Searches share the static next queue and the provinces' length and parent fields; steps
     * costing MAX_LENGTH or more are not taken, so far provinces keep infinite length.
     */
    public static final class Path {
        static final float MAX_LENGTH = 18;
        static float mobilityPlain, mobilityMountain;
    
        /**
         * Horses are capped at troops, so rate is between 0 and 1; 300 troops with 150 horses give
         * rate 0.5, a plain factor of 0.667 and a mountain factor of 1.333.
         */
        public static void mobility(Man man){
            // mobility calculation
            int str = man.realStr, horses = man.horses;
            Man m;
            ArrayList<Man> court = man.court;
            for (int i = 0, n = court.size(); i < n; i++){
                m = court.get(i);
                if (m.commander == man && m.isMobilized()){
                    // 家臣から兵と馬を調達。
                    str += m.realStr;
                    horses += m.horses;
                }
            }
            if (horses > str)horses = str;
            float rate = (float)horses / str;
            if (rate != rate) rate = 1; // 0 / 0 を潰す。
            mobilityPlain = 1 / (1 + rate);
            mobilityMountain = 1 / (1 - rate / 2);
        }
        
        static final LinkedList<Province> next = new LinkedList<Province>();
        
        public static void findAll(Man man, Province start){
        	findAll(man, start, false);
        }
        
        public static void findAdjacency(Man man, Province start){
        	findAll(man, start, true);
        }
        
        // Dijkstra
        private static void findAll(Man man, Province start, boolean add){
        	if (add){
	            man.adjacentLords.clear();
        	}
            next.clear();
            for (Province p : provinces){
                p.length = Float.POSITIVE_INFINITY;
                p.parent = null;
            }
            // A start besieged by someone else is never expanded, so only the start gets a finite
            // length.
            if (start.besieger == null || start.besieger == man){
                next.add(start);
            }
            start.length = 0;
            float mobilityFactor, l;
            while (!next.isEmpty()){
                Province p = next.poll();
                // The start is always expanded, but other provinces only when passable for man, so
                // foreign land can be reached but not crossed.
                if ((p == start) || p.isPassableFor(man)){
                    for (Route r : p.routes){
                        Province n = (r.end1 == p) ? r.end2 : r.end1;
                        // Snow makes leaving p cost four times the route length.
                        mobilityFactor = (p.traits.contains(R.string.traitSnow)) ? 4 : 1;
                        l = p.length + r.length * mobilityFactor;
                        if ((n.length > l) && (MAX_LENGTH > l)){
                            n.length = l;
                            n.parent = p;
                            // Adding new route to Queue.
                            next.addLast(n);
                            // Only when n's length improves: records n's ruler, then its liege and
                            // the liege's liege, skipping man himself and anyone already listed.
                            if (add && (n.ruler != null) && (n.ruler != man) && !man.adjacentLords.contains(n.ruler)){
                            	man.adjacentLords.add(n.ruler);
                            	if ((n.ruler.liege != null) && !man.adjacentLords.contains(n.ruler.liege) && (man != n.ruler.liege)){
                            		man.adjacentLords.add(n.ruler.liege);
                            		if ((n.ruler.liege.liege != null) && !man.adjacentLords.contains(n.ruler.liege.liege) && (man != n.ruler.liege.liege)){
                            			man.adjacentLords.add(n.ruler.liege.liege);
                            		}
                            	}
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * Ignores passability and follows a route only between trading provinces; parent stays
         * null everywhere, so isSea() returns false afterwards.
         */
        public static void findMarket(Province start){
            next.clear();
            for (Province p : provinces){
                p.length = Float.POSITIVE_INFINITY;
                p.parent = null;
            }
            next.add(start);
            start.length = 0;
            float mobilityFactor;
            while (!next.isEmpty()){
                Province p = next.poll();
                for (Route r : p.routes){
                    Province n = (r.end1 == p) ? r.end2 : r.end1;
                    mobilityFactor = (p.traits.contains(R.string.traitSnow)) ? 4 : 1;
                    if (p.isTradingWith(n)){
                        if ((p.length + r.length * mobilityFactor < n.length ) && (p.length + r.length * mobilityFactor < MAX_LENGTH)){
                            next.add(n);
                            n.length = p.length + r.length * mobilityFactor;
                        }
                    }
                }
            }
        }
        
        /**
         * Find the provinces the given man group can march to.
         * @param man the leader of the group (or single army).
         * @param start the start point of the marching.
         * @param result the list to be cleared and filled.
         * @return the given list, holding the target provinces.
         */
        // Dijkstra
        public static ArrayList<Object> getMarchTargets(Man man, Province start, ArrayList<Object> result){
            // Sets the static mobility factors that the route-type switch below uses.
            mobility(man);
            result.clear();
            if (start == null){
                return result;
            }
            Province p, n;
            float mobilityFactor;
            for (Province province : provinces){
                province.length = Float.POSITIVE_INFINITY;
                province.parent = null;
            }
            // A local queue, so this search does not use the shared next list.
            LinkedList<Province> next = new LinkedList<Province>();
            if ((start.besieger == null) || (start.besieger == man)){
                next.add(start);
            }
            start.length = 0;
            while (!next.isEmpty()){
                p = next.poll();
                if ((p == start) || (p.isPassableFor(man))){
                    for (Route r : p.routes){
                        switch (r.type){
                        case Route.PLAIN:
                            mobilityFactor = mobilityPlain;
                            break;
                        case Route.MOUNTAIN:
                            mobilityFactor = mobilityMountain;
                            break;
                        // Sea routes cost their plain length, whatever the horses.
                        default:
                            mobilityFactor = 1;
                        }
                        if (p.traits.contains(R.string.traitSnow)) mobilityFactor *= 4;
                        n = (r.end1 == p) ? r.end2 : r.end1;
                        if ((n.length > p.length + r.length * mobilityFactor) && (MAX_LENGTH > p.length + r.length * mobilityFactor)){
                            n.length = p.length + r.length * mobilityFactor;
                            n.parent = p;
                            // Adding new route to Queue.
                            next.addLast(n);
                            // Besieged or unruled provinces always count as targets; a province
                            // held by man's side counts only if its ruler is at war with him, and
                            // any other one counts unless man rules it.
                            if ((n.besieger == null) && (n.ruler != null)){
                                if (n.ruler.isUnder(man)){
                                    if (n.ruler.isAtWarWith(man)) result.add(n);
                                } else if (n.ruler != man) result.add(n);
                            } else result.add(n);
                        }
                    }
                }
            }
            return result;
        }
    }
    
    /**
     * One entry per provinceNames element, with the same numbering as provinceName; built when the
     * class loads, which needs Game.resources() ready by then.
     */
    public static final class Government {
        public static final Government[] governments = 
            new Government[Game.resources().getStringArray(R.array.provinceNames).length];
        static {
            for (int i = 0; i < governments.length; i++){
                governments[i] = new Government(i);
            }
        }
        public final int province;
        
        Government(int p){
            province = p;
        }
        
        public String toString(){
            return Game.resources().getStringArray(R.array.provinceNames)[province];
        }
    }
    
    public static Province[] provinces;
}
