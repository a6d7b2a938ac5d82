/*
 * Returns a fixed server base address written as a literal.
 */
package utilitarios;

public class urlServidor {
    public String pegarUrl(){
        return "http://servidor.example";
    }
}
