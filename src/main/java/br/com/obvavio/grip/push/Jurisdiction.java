/*
 * A typed Parse object for the "Jurisdiction" class that exposes its name and a query over that
 * class.
 */
package br.com.obvavio.grip.push;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName(value = "Jurisdiction")
public class Jurisdiction extends ParseObject {

    public String getName() { return getString("name"); }

    public static ParseQuery<Jurisdiction> getQuery() {
        return ParseQuery.getQuery(Jurisdiction.class);
    }

}
