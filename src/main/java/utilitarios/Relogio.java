/*
 * Builds date and time strings from the device clock: Portuguese long forms with weekday and month
 * names, numeric day-month-year forms and a device-stamped identifier. Each formatting method
 * takes a fresh Calendar, stores its fields in shared static variables and pads numbers with the
 * DecimalFormat helpers, so every call overwrites values left by the previous one. Calendar months
 * are zero-based, which is why the numeric outputs add one while MesAno takes the raw index.
 */
package utilitarios;

import br.com.quarerex.junior.Principal;

import java.text.DecimalFormat;
import java.util.Calendar;

public class Relogio {
    /**
     * Milliseconds from the latest reading by HORA, DATA_HORA, MARCACAO or MARCACAO_APARELHO; the
     * date-only methods leave it unchanged.
     */
    public static int milesegundo=0;
    static int hh = 0;
    static int mm = 0;
    static int ss = 0;
    static int h = 0;
    static int dia = 0;
    static int dia_semana = 0;
    static int mes = 0;
    static int ano = 0;
    /**
     * Holds the Calendar from the most recent formatting call and stays null until one of those
     * calls runs.
     */
    static Calendar CalendarHora;
    /**
     * Zero-padding formats: formato turns 7 into '07' and formatoD6 turns 42 into '000042'.
     * FuncoesPedidos uses formato to name its installment columns.
     */
    public static DecimalFormat formato = new DecimalFormat("00");
    public static DecimalFormat formatoD3 = new DecimalFormat("000");
    public static DecimalFormat formatoD6 = new DecimalFormat("000000");
    public static DecimalFormat formatoD8 = new DecimalFormat("00000000");
    /**
     * Reassigns the shared static formats; formatoD8 is left as it is.
     */
    public Relogio(){
        this.formato = new DecimalFormat("00");
        this.formatoD3 = new DecimalFormat("000");
        this.formatoD6 = new DecimalFormat("000000");
    }

    /**
     * Changes the shared Calendar, which must already exist from an earlier formatting call, or
     * this throws. mes is zero-based, as Calendar.set expects. The next formatting call replaces
     * the Calendar, so the change never reaches these methods' output.
     */
    public void setData(Integer dia, Integer mes, Integer ano){
        CalendarHora.set(ano, mes, dia);
    }
    /**
     * Returns HH:mm:ss on a 24-hour clock, for example '09:05:03'.
     */
    public static String HORA(){
        CalendarHora = Calendar.getInstance();
        hh = CalendarHora.get(Calendar.HOUR_OF_DAY);
        mm = CalendarHora.get(Calendar.MINUTE);
        ss = CalendarHora.get(Calendar.SECOND);
        milesegundo = CalendarHora.get(Calendar.MILLISECOND);
        formato = new DecimalFormat("00");
        return formatar(hh) + ":" + formatar(mm) + ":" + formatar(ss);
    }
    /**
     * Returns the weekday name, the two-digit day, 'de', the month name, 'de', the year and then
     * HH:mm:ss, all in Portuguese wording.
     */
    public static String DATA_HORA(){
        CalendarHora = Calendar.getInstance();
        dia = CalendarHora.get(Calendar.DAY_OF_MONTH);
        dia_semana = CalendarHora.get(Calendar.DAY_OF_WEEK);
        mes = CalendarHora.get(Calendar.MONTH);
        ano = CalendarHora.get(Calendar.YEAR);
        hh = CalendarHora.get(Calendar.HOUR_OF_DAY);
        mm = CalendarHora.get(Calendar.MINUTE);
        ss = CalendarHora.get(Calendar.SECOND);
        formato = new DecimalFormat("00");
        milesegundo = CalendarHora.get(Calendar.MILLISECOND);
        return DiaSemana(dia_semana) + " " + formatar(dia) + " de " + MesAno(mes) + " de " + ano + " " + formatar(hh) + ":" + formatar(mm) + ":" + formatar(ss);
    }
    /**
     * Same text as DATA_HORA followed by a space and the unpadded milliseconds, so 7 ms appears as
     * '7'.
     */
    public static String MARCACAO() {
        CalendarHora = Calendar.getInstance();
        dia = CalendarHora.get(Calendar.DAY_OF_MONTH);
        dia_semana = CalendarHora.get(Calendar.DAY_OF_WEEK);
        mes = CalendarHora.get(Calendar.MONTH);
        ano = CalendarHora.get(Calendar.YEAR);
        hh = CalendarHora.get(Calendar.HOUR_OF_DAY);
        mm = CalendarHora.get(Calendar.MINUTE);
        ss = CalendarHora.get(Calendar.SECOND);
        formato = new DecimalFormat("00");
        milesegundo = CalendarHora.get(Calendar.MILLISECOND);
        return DiaSemana(dia_semana) + " " + formatar(dia) + " de " + MesAno(mes) + " de " + ano + " " + formatar(hh) + ":" + formatar(mm) + ":" + formatar(ss) + " " + milesegundo;
    }
    /**
     * Concatenates the six-digit device id with ddMMyyyy, HHmmss and three-digit milliseconds,
     * without separators. For example, idAparelho '42' gives a string starting '000042', and with
     * a four-digit year the result is 23 characters long. Principal.idAparelho must parse as an
     * int or NumberFormatException is thrown, and an id longer than six digits prints in full and
     * lengthens the string.
     */
    public static String MARCACAO_APARELHO() {
        CalendarHora = Calendar.getInstance();
        dia = CalendarHora.get(Calendar.DAY_OF_MONTH);
        dia_semana = CalendarHora.get(Calendar.DAY_OF_WEEK);
        mes = CalendarHora.get(Calendar.MONTH);
        ano = CalendarHora.get(Calendar.YEAR);
        hh = CalendarHora.get(Calendar.HOUR_OF_DAY);
        mm = CalendarHora.get(Calendar.MINUTE);
        ss = CalendarHora.get(Calendar.SECOND);
        formato = new DecimalFormat("00");
        milesegundo = CalendarHora.get(Calendar.MILLISECOND);
        return formatarD6(Integer.parseInt(Principal.idAparelho))+ formatar(dia) + formatar(mes+1) + ano + formatar(hh) + formatar(mm) + formatar(ss) + formatarD3(milesegundo);
    }
    /**
     * Returns year-month-day with month and day padded to two digits, adding one to the zero-based
     * month.
     */
    public String DATA(){
        CalendarHora = Calendar.getInstance();
        dia = CalendarHora.get(Calendar.DAY_OF_MONTH);
        dia_semana = CalendarHora.get(Calendar.DAY_OF_WEEK);
        mes = CalendarHora.get(Calendar.MONTH);
        ano = CalendarHora.get(Calendar.YEAR);
        hh = CalendarHora.get(Calendar.HOUR_OF_DAY);
        mm = CalendarHora.get(Calendar.MINUTE);
        ss = CalendarHora.get(Calendar.SECOND);
        formato = new DecimalFormat("00");
        return ano+"-"+formatar(mes+1)+"-"+formatar(dia);
    }

    /**
     * Returns dd/MM/yyyy; DATA3 gives the same text but can be called without an instance.
     */
    public String DATA2(){
        CalendarHora = Calendar.getInstance();
        dia = CalendarHora.get(Calendar.DAY_OF_MONTH);
        dia_semana = CalendarHora.get(Calendar.DAY_OF_WEEK);
        mes = CalendarHora.get(Calendar.MONTH);
        ano = CalendarHora.get(Calendar.YEAR);
        hh = CalendarHora.get(Calendar.HOUR_OF_DAY);
        mm = CalendarHora.get(Calendar.MINUTE);
        ss = CalendarHora.get(Calendar.SECOND);
        formato = new DecimalFormat("00");
        return formatar(dia)+"/"+formatar(mes+1)+"/"+ano;
    }

    public static String DATA3(){
        CalendarHora = Calendar.getInstance();
        dia = CalendarHora.get(Calendar.DAY_OF_MONTH);
        dia_semana = CalendarHora.get(Calendar.DAY_OF_WEEK);
        mes = CalendarHora.get(Calendar.MONTH);
        ano = CalendarHora.get(Calendar.YEAR);
        hh = CalendarHora.get(Calendar.HOUR_OF_DAY);
        mm = CalendarHora.get(Calendar.MINUTE);
        ss = CalendarHora.get(Calendar.SECOND);
        formato = new DecimalFormat("00");
        return formatar(dia)+"/"+formatar(mes+1)+"/"+ano;
    }

    /**
     * Each helper rebuilds its format before use, so a format replaced elsewhere through the
     * public fields does not change the output.
     */
    private static String formatar(int num){
        formato = new DecimalFormat("00");
        return formato.format(num);
    }
    private static String formatarD3(int num){
        formatoD3 = new DecimalFormat("000");
        return formatoD3.format(num);
    }
    public static String formatarD6(int num){
        formatoD6 = new DecimalFormat("000000");
        return formatoD6.format(num);
    }
    /**
     * Maps a Calendar.DAY_OF_WEEK value (SUNDAY through SATURDAY) to its Portuguese name; any
     * other value returns null, which string concatenation prints as 'null'.
     */
    public static String DiaSemana(int _diaSemana) {
        String diaSemana = null;
        switch (_diaSemana) {
            case Calendar.SUNDAY:
                diaSemana = "Domingo";
                break;
            case Calendar.MONDAY:
                diaSemana = "Segunda-Feira";
                break;
            case Calendar.TUESDAY:
                diaSemana = "Terça-Feira";
                break;
            case Calendar.WEDNESDAY:
                diaSemana = "Quarta-Feira";
                break;
            case Calendar.THURSDAY:
                diaSemana = "Quinta-Feira";
                break;
            case Calendar.FRIDAY:
                diaSemana = "Sexta-Feira";
                break;
            case Calendar.SATURDAY:
                diaSemana = "Sábado";
                break;
        }
        return diaSemana;
    }
    /**
     * Takes the zero-based Calendar.MONTH value, 0 for Janeiro through 11 for Dezembro; any other
     * value returns null.
     */
    public static String MesAno(int _meano) {
        String MesDoAno = null;
        switch (_meano) {
            case 0:
                MesDoAno = "Janeiro";
                break;
            case 1:
                MesDoAno = "Fevereiro";
                break;
            case 2:
                MesDoAno = "Março";
                break;
            case 3:
                MesDoAno = "Abril";
                break;
            case 4:
                MesDoAno = "Maio";
                break;
            case 5:
                MesDoAno = "Junho";
                break;
            case 6:
                MesDoAno = "Julho";
                break;
            case 7:
                MesDoAno = "Agosto";
                break;
            case 8:
                MesDoAno = "Setembro";
                break;
            case 9:
                MesDoAno = "Outubro";
                break;
            case 10:
                MesDoAno = "Novembro";
                break;
            case 11:
                MesDoAno = "Dezembro";
                break;
        }
        return MesDoAno;
    }
}
