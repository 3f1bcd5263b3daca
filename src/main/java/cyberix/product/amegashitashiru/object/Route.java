/*
 * Models an undirected weighted link between two provinces with a plain, mountain or sea type.
 * Loaded from lines "id1 id2 length [M|S];" and saved in that same form. create() must run after
 * Province.create(), because ends are resolved through Province.get.
 */
package cyberix.product.amegashitashiru.object;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public final class Route {
    
    public final Province end1, end2;
    public final float length;
    public static final byte PLAIN = 0, MOUNTAIN = 1, SEA = 2;
    public byte type = PLAIN;
    
    /**
     * "a b 2.5 M;" splits on space or ';' into a, b, 2.5, M, since split drops trailing empty
     * strings; any other type letter stays PLAIN.
     */
    Route(String[] data){
        end1 = Province.get(data[0]);
        end2 = Province.get(data[1]);
        length = Float.parseFloat(data[2]);
        if (data.length >= 4){
            if (data[3].equals("M")) type = MOUNTAIN;
            else if (data[3].equals("S")) type = SEA;
        }
    }
    
    public static final ArrayList<Route> routes = new ArrayList<Route>();

    /**
     * Only lines containing ';' are read; a parse error stops reading but keeps earlier routes.
     */
    public static void create(BufferedReader reader){
        routes.clear();
        try {
            String str;
            while ((str = reader.readLine()) != null){
                if (str.contains(";")){
                    routes.add(new Route(str.split(" |;")));
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
    
    public static void save(File dir){
        try {
            File f = new File(dir , "routes.txt");
            f.createNewFile();
            FileWriter writer = new FileWriter(f);
            for (Route r : Route.routes){
                writer.write(r.end1.id);
                writer.write(' ');
                writer.write(r.end2.id);
                writer.write(' ');
                writer.write(Float.toString(r.length));
                // Plain routes get no type letter, which the constructor reads back as PLAIN.
                switch (r.type){
                case Route.MOUNTAIN:
                    writer.write(" M");
                    break;
                case Route.SEA:
                    writer.write(" S");
                    break;
                }
                writer.write(";\n");
            }
            writer.flush();
            writer.close();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
