/*
 * Two calls: load, which fetches a section's data, and onResume, which the hosting screen forwards
 * from its own onResume.
 */
package br.com.obvavio.grip.interfaces;

/**
 * A manager that loads the data of a section.
 */
public interface IDataManager {

    void load();

    void onResume();
}
