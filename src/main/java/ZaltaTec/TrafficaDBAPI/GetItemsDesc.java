/*
 * An empty public class with no fields or methods.
 */
package ZaltaTec.TrafficaDBAPI;

public class GetItemsDesc 
{
}
