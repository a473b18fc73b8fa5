package nl.jalrito.dke.cgt;

import cgsuite.CanonicalGame;

import java.io.Serializable;
import java.util.Set;

/**
 * Represents the generic methods to be implemented by a database of game values.
 */
public interface ICGTDatabase extends Serializable {

   /**
    * Returns the number of entries in the database.
    *
    * @return the number of cached entries in this database.
    */
   int size();

   /**
    * Returns the set of games cached in this database.
    *
    * @return all CGTGame objects in the database.
    */
   Set<CGTGame> gameSet();

   /**
    * Returns whether the database contains the CGT game.
    *
    * @param game CGT game for which to search.
    * @return true if the game is present, false otherwise.
    */
   boolean containsGame(CGTGame game);

   /**
    * Retrieves a previously recorded value from the database.
    *
    * @param game CGT game for which to search.
    * @return the found CanonicalGame if the game has been cached, null otherwise.
    */
   CanonicalGame getValue(CGTGame game);

   /**
    * Stores a value for a game in the database.
    *
    * @param game CGT game to store.
    * @param value value to cache for the game.
    */
   void setValue(CGTGame game, CanonicalGame value);

   /**
    * Returns all statistics derived from the database.
    *
    * @return a CGTStatistics object.
    */
   CGTStatistics statistics();
}
