package unnamed;

import java.io.PrintStream;

class UnDemo {
    static PrintStream out = System.out;
}
