package com.dordeno.jallarix.vivaiap.warehouse;

public interface AppraiserWrapper {

    /**
     * Judges an item by its id alone; the implementation supplies the provider.
     */
    boolean accept(String id);

}
