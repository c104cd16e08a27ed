// Stand-in for the outside protector that registered BillingManager's native methods. Those methods
// have their Java bodies in BillingManager, so this registers nothing.
package farry.manager;

public class Protect {
    public static void classesInit0(int classIndex) {
    }
}
