/*
 * Builds an A4 PDF for one order from the local database and opens it in a viewer app. run() reads
 * four raw text templates, then posts the rest of the work to the handler. That work writes the
 * header rows of the item and installment tables, then calls getDados, which fills the shared
 * string fields and appends data rows to those tables. Only after that does it add the company
 * box, order data, items, totals, installments if there are any, and a Code 128 barcode.
 * chavePedido must be set before run, because getDados selects the order rows by it.
 */
package PDF;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontProvider;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.Barcode128;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.codec.Base64;
import com.itextpdf.tool.xml.pipeline.html.AbstractImageProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Socket;

import utilitarios.FuncoesMatematica;
import utilitarios.Moeda;
import utilitarios.Relogio;

/**
 * Implements Runnable so a caller can hand it to a thread. The PDF itself is still built inside
 * the runnable posted to handler.
 */
public class PdfImagemTable implements Runnable{

    /**
     * A Handler built with no Looper argument is bound to the looper of the thread that constructs
     * this object. Posted blocks, including the Toasts and startActivity, run on that thread.
     */
    private Handler handler = new Handler();

    private Document document;
    /**
     * These tables are shared between run and getDados. getDados appends cells to table and
     * tableParcelas, so both must be created with their header rows before it is called.
     */
    private PdfPTable table, tableParcelas, tableCabecalho, tableDados;

    public Context context;

    public String pagina = "", data = "", session = null, nomeFuncao = null;

    public Method metodo;
    public Class[] parameterTypes;
    public Object obj;
    public Socket socket;

    public Cursor resultSet = null;
    public BufferedWriter wr;
    public BufferedReader in;

    public FontProvider fontProvider;

    /**
     * chavePedido is the input key used in the order query. getDados then overwrites it, and most
     * of these fields, with values from the first order row.
     */
    public String chavePedido = "", dataPedido = "", codCliente = "", nomeCliente = "", idCliente = "",
            entrega = "", endCliente = "", cidCliente = "", ufCliente = "", cepCliente = "", codVendedor = "",
            nomeVendedor = "", idVendedor = "";
    /**
     * subtotal, desconto, acrescimo and total hold currency-formatted text written by getDados and
     * printed in the totals table.
     */
    public String codPagamento = "", nomePagamento = "", idPagamento = "", receber = "", subtotal = "", desconto = "",  acrescimo = "", total = "";
    public String parcela = "", parcelaData = "", parcelaValor = "", parcelaChave = "";

    /**
     * itens gains one filled item template per order row and is never reset here, so a second run
     * on the same instance appends to the earlier text.
     */
    public  String htmlCorpo = "", htmlItens = "", itens = "", htmlParcelas = "", itensParcelas = "", parcelas = "";
    /**
     * Company fields are filled from the filiais table in getDados and printed in the one-cell
     * header box.
     */
    public String nomeEmpresa = "", enderecoEmpresa = "", telefoneEmpresa = "", emailEmpresa = "", observacao = "";
    /**
     * font is used for bold 15-point labels and fontNormal for 12-point values.
     */
    private Font font = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
    private Font fontNormal = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL);

    /**
     * The context supplies raw resources, the external files directory and Toasts, and starts the
     * viewer activity.
     */
    public PdfImagemTable(Context context) {
        this.context = context;
    }

    /**
     * Templates are read on the calling thread before anything is posted. If reading fails,
     * lerModelo returns null for that template.
     */
    @Override
    public void run(){

        data = "junior";
        // Each name is resolved as a resource in res/raw of this package.
        htmlCorpo = lerModelo("modelo_pedido");
        htmlItens = lerModelo("itens_pedido");
        htmlParcelas = lerModelo("cab_parcela");
        itensParcelas = lerModelo("itens_parcelas");

        // The posted block catches its own exceptions, so this outer catch only sees failures from
        // handler.post itself.
        try{

            // From here on everything runs on the handler's thread, including getDados with its
            // 200 ms pause and its database queries.
            handler.post(new Runnable() {
                @Override
                public void run(){

                    try{//Capturar erros

                        // Shows the app-specific external files path on screen before writing.
                        Toast.makeText(context, ""+context.getExternalFilesDir(null), Toast.LENGTH_SHORT).show();
                        //*********** Criando um arquivo e definindo seu diretório************
                        document = new Document(PageSize.A4);

                        PdfWriter pdfWriter;

                        // On API 24 and later the file goes to the app-specific external files
                        // directory. Earlier versions write under the external storage root. The
                        // same two paths are rebuilt when the file is opened, so they must stay in
                        // step.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(context.getExternalFilesDir(null)+File.separator+"pedido.pdf"));
                        }else{
                            // mkdirs creates the parent folders first, because FileOutputStream
                            // fails when the directory does not exist.
                            new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"Android/data/br.com.quarerex.app").mkdirs();
                            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"Android/data/br.com.quarerex.app/pedido.pdf"));
                        }

                        //Abrir o documento
                        document.open();

                        //******** Cria uma tabela com 4 colunas **********
                        table = new PdfPTable(new float[] {0.6f, 0.2f, 0.2f, 0.2f});
                        // The relative widths 0.6, 0.2, 0.2 and 0.2 add up to 1.2. The product
                        // column therefore gets half the width and each of the other three columns
                        // a sixth. At 100 percent the table fills the space between the page
                        // margins.
                        table.setWidthPercentage(100);
                        table.setHorizontalAlignment(Element.ALIGN_CENTER);

                        // Three columns: installment number, due date and value. The header row
                        // added below is why the installment table is later added only when it has
                        // more than one row.
                        tableParcelas = new PdfPTable(3);
                        tableParcelas.setWidthPercentage(100);
                        tableParcelas.setHorizontalAlignment(Element.ALIGN_CENTER);

                        Paragraph pg = new Paragraph("PARCELA", font);
                        pg.setFont(font);
                        PdfPCell celula = new PdfPCell(pg);
                        celula.setMinimumHeight(25);
                        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                        // Cells fill columns left to right, so three addCell calls complete one
                        // row.
                        tableParcelas.addCell(celula);

                        pg = new Paragraph("VENCIMENTO", font);
                        pg.setFont(font);
                        celula = new PdfPCell(pg);
                        celula.setMinimumHeight(25);
                        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                        tableParcelas.addCell(celula);

                        pg = new Paragraph("VALOR", font);
                        pg.setFont(font);
                        celula = new PdfPCell(pg);
                        celula.setMinimumHeight(25);
                        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                        tableParcelas.addCell(celula);

                        //************* Cabeçalho *********************
                        pg = new Paragraph("PRODUTO", font);
                        pg.setFont(font);
                        celula = new PdfPCell(pg);
                        celula.setMinimumHeight(25);
                        // Unlike the installment headers, the item header cells keep the default
                        // alignment.
                        table.addCell(celula);

                        pg = new Paragraph("PREÇO", font);
                        pg.setFont(font);
                        celula = new PdfPCell(pg);
                        celula.setMinimumHeight(25);
                        table.addCell(celula);

                        pg = new Paragraph("QUANT", font);
                        pg.setFont(font);
                        celula = new PdfPCell(pg);
                        celula.setMinimumHeight(25);
                        table.addCell(celula);

                        pg = new Paragraph("TOTAL", font);
                        pg.setFont(font);
                        celula = new PdfPCell(pg);
                        celula.setMinimumHeight(25);
                        table.addCell(celula);

                        // getDados must run at this point. Its item and installment rows must
                        // follow the header rows already added. The totals, company and order-data
                        // tables built next read the fields it fills.
                        getDados();

                        // Four columns give a row of labels followed by a row of values.
                        PdfPTable tableTotal = new PdfPTable(4);
                        tableTotal.setWidthPercentage(100);
                        tableTotal.setHorizontalAlignment(Element.ALIGN_CENTER);

                        pg = new Paragraph("SUBTOTAL", font);
                        pg.setFont(font);
                        celula = new PdfPCell(pg);
                        celula.setMinimumHeight(25);
                        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                        tableTotal.addCell(celula);

                        pg = new Paragraph("DESCONTO R$", font);
                        pg.setFont(font);
                        celula = new PdfPCell(pg);
                        celula.setMinimumHeight(25);
                        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                        tableTotal.addCell(celula);

                        pg = new Paragraph("DESPESA R$", font);
                        pg.setFont(font);
                        celula = new PdfPCell(pg);
                        celula.setMinimumHeight(25);
                        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                        tableTotal.addCell(celula);

                        pg = new Paragraph("TOTAL", font);
                        pg.setFont(font);
                        celula = new PdfPCell(pg);
                        celula.setMinimumHeight(25);
                        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                        tableTotal.addCell(celula);

                        // If getDados found no order row, these fields keep their earlier values,
                        // which start empty.
                        celula = new PdfPCell(new Paragraph(subtotal));
                        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                        celula.setMinimumHeight(20);
                        tableTotal.addCell(celula);

                        celula = new PdfPCell(new Paragraph(desconto));
                        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                        celula.setMinimumHeight(20);
                        tableTotal.addCell(celula);

                        celula = new PdfPCell(new Paragraph(acrescimo));
                        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                        celula.setMinimumHeight(20);
                        tableTotal.addCell(celula);

                        celula = new PdfPCell(new Paragraph(total));
                        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                        celula.setMinimumHeight(20);
                        tableTotal.addCell(celula);

                        Image img;

                        // The logo is Base64 text held in Principal.logoMarca and is skipped when
                        // it is null or empty.
                        if(Principal.logoMarca != null && !Principal.logoMarca.equals("")) {

                            // getImagemBase64 returns null when the text does not decode to a
                            // readable image. The PDF is then built without the logo.
                            img = getImagemBase64(Principal.logoMarca);

                            if(img != null) {
                                img.setAlignment(Image.ALIGN_LEFT);
                                document.add(img);
                                // A one-space paragraph works as vertical spacing between blocks.
                                document.add(new Paragraph(" "));
                            }
                        }

                        //************* Cabeçalho Razão Social *********************
                        tableCabecalho = new PdfPTable(1);
                        // A single column holds all company lines as stacked paragraphs inside one
                        // bordered cell.
                        tableCabecalho.setWidthPercentage(100);
                        tableCabecalho.setHorizontalAlignment(Element.ALIGN_CENTER);

                        pg = new Paragraph(nomeEmpresa, font);
                        pg.setFont(font);
                        celula = new PdfPCell();
                        celula.setPaddingBottom(10);
                        celula.setPaddingLeft(10);
                        celula.setPaddingRight(10);
                        celula.addElement(pg);

                        pg = new Paragraph(enderecoEmpresa, fontNormal);
                        pg.setFont(fontNormal);
                        celula.addElement(pg);

                        pg = new Paragraph(telefoneEmpresa, fontNormal);
                        pg.setFont(fontNormal);
                        celula.addElement(pg);

                        // The email line is added only when it is not empty. maiusculo turns a
                        // null column into "", so empty here also covers a missing value.
                        if(emailEmpresa != null && !emailEmpresa.equals("")) {
                            pg = new Paragraph(emailEmpresa, fontNormal);
                            pg.setFont(fontNormal);
                            celula.addElement(pg);
                        }

                        celula.setMinimumHeight(25);

                        tableCabecalho.addCell(celula);


                        //************* Dados do pedido *********************
                        tableDados = new PdfPTable(3);
                        // Each row of this three-column grid must add up to three. CÓDIGO, DATA
                        // and ENTREGA take one column each. VENDEDOR takes 2 and PAGAMENTO 1.
                        // CLIENTE takes 3, ENDEREÇO takes 3, and CIDADE 2 plus CEP 1 end the grid.
                        // Changing one colspan without balancing its row shifts every later cell.
                        tableDados.setWidthPercentage(100);
                        tableDados.setHorizontalAlignment(Element.ALIGN_CENTER);

                        celula = new PdfPCell();
                        celula.setMinimumHeight(25);
                        pg = new Paragraph("CÓDIGO", font);
                        pg.setFont(font);
                        celula.addElement(pg);
                        // This is the key as re-read by getDados from the first order row.
                        pg = new Paragraph(chavePedido, fontNormal);
                        celula.addElement(pg);
                        celula.setPaddingBottom(10);
                        tableDados.addCell(celula);

                        celula = new PdfPCell();
                        celula.setMinimumHeight(25);
                        pg = new Paragraph("DATA", font);
                        pg.setFont(font);
                        celula.addElement(pg);
                        pg = new Paragraph(dataPedido, fontNormal);
                        celula.addElement(pg);
                        celula.setPaddingBottom(10);
                        tableDados.addCell(celula);

                        celula = new PdfPCell();
                        celula.setMinimumHeight(25);
                        pg = new Paragraph("ENTREGA", font);
                        pg.setFont(font);
                        celula.addElement(pg);
                        pg = new Paragraph(entrega, fontNormal);
                        celula.addElement(pg);
                        celula.setPaddingBottom(10);
                        tableDados.addCell(celula);

                        celula = new PdfPCell();
                        celula.setMinimumHeight(25);
                        pg = new Paragraph("VENDEDOR", font);
                        pg.setFont(font);
                        celula.addElement(pg);
                        pg = new Paragraph(nomeVendedor, fontNormal);
                        celula.addElement(pg);
                        celula.setPaddingBottom(10);
                        celula.setColspan(2);

                        tableDados.addCell(celula);

                        celula = new PdfPCell();
                        celula.setMinimumHeight(25);
                        pg = new Paragraph("PAGAMENTO", font);
                        pg.setFont(font);
                        celula.addElement(pg);
                        pg = new Paragraph(nomePagamento, fontNormal);
                        celula.addElement(pg);
                        celula.setPaddingBottom(10);
                        celula.setColspan(1);

                        tableDados.addCell(celula);

                        celula = new PdfPCell();
                        celula.setMinimumHeight(25);
                        pg = new Paragraph("CLIENTE", font);
                        pg.setFont(font);
                        celula.addElement(pg);
                        pg = new Paragraph(nomeCliente, fontNormal);
                        celula.addElement(pg);
                        celula.setPaddingBottom(10);
                        celula.setColspan(3);

                        tableDados.addCell(celula);

                        celula = new PdfPCell();
                        celula.setMinimumHeight(25);
                        pg = new Paragraph("ENDEREÇO", font);
                        pg.setFont(font);
                        celula.addElement(pg);
                        pg = new Paragraph(endCliente, fontNormal);
                        celula.addElement(pg);
                        celula.setPaddingBottom(10);
                        celula.setColspan(3);

                        tableDados.addCell(celula);

                        celula = new PdfPCell();
                        celula.setMinimumHeight(25);
                        pg = new Paragraph("CIDADE", font);
                        pg.setFont(font);
                        celula.addElement(pg);
                        pg = new Paragraph(cidCliente, fontNormal);
                        celula.addElement(pg);
                        celula.setPaddingBottom(10);
                        celula.setColspan(2);

                        tableDados.addCell(celula);

                        celula = new PdfPCell();
                        celula.setMinimumHeight(25);
                        pg = new Paragraph("CEP", font);
                        pg.setFont(font);
                        celula.addElement(pg);
                        pg = new Paragraph(cepCliente, fontNormal);
                        celula.addElement(pg);
                        celula.setPaddingBottom(10);
                        celula.setColspan(1);

                        tableDados.addCell(celula);

                        // The order of these adds is the order on the page: company box, order
                        // data, items, totals, then the optional installments.
                        document.add(tableCabecalho);
                        document.add(new Paragraph(" "));
                        document.add(tableDados);
                        document.add(new Paragraph(" "));
                        document.add(table);
                        document.add(new Paragraph(" "));
                        document.add(tableTotal);

                        // The header row alone gives a count of 1. Each installment adds one full
                        // three-cell row, so two installments give 3 rows and the table is
                        // printed.
                        if(tableParcelas.getRows().size() > 1) {
                            document.add(new Paragraph(" "));
                            document.add(tableParcelas);
                        }

                        // The barcode image is drawn through the writer's direct content, so that
                        // content is passed to createImageWithBarcode.
                        PdfContentByte cb = pdfWriter.getDirectContent();

                        Barcode128 code128 = new Barcode128();
                        // The barcode encodes chavePedido as refreshed by getDados.
                        code128.setCode(chavePedido);
                        code128.setCodeType(Barcode128.CODE128);

                        // The null bar and text colours leave the barcode's default colours.
                        img = code128.createImageWithBarcode(cb, null, null);

                        img.scalePercent(125);

                        document.add(new Paragraph(" "));
                        document.add(new Paragraph(" "));
                        // Wrapping the image in a Chunk with zero offsets places it inline in the
                        // text flow.
                        document.add(new Phrase(new Chunk(img, 0, 0)));

                        // close writes out and finishes the PDF file, so it must come before the
                        // file is handed to a viewer.
                        document.close();

                        File f;

                        // These paths must match the ones used when the writer was created.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                           f  = new File(context.getExternalFilesDir(null)+File.separator+"pedido.pdf");
                        }else{
                           f  = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"Android/data/br.com.quarerex.app/pedido.pdf");
                        }

                        // After document.close the file already exists, and createNewFile then
                        // returns false without changing it.
                        f.createNewFile();

                        try {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is
                            // not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            Uri fileUri;
                            String mimeType;

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                fileUri = FileProvider.getUriForFile(context, "br.com.quarerex.junior.provider", f);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                // The read grant lets the viewer open the content URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(fileUri, "application/pdf");
                                context.startActivity(intent);

                            }else{

                                // Before API 24 the MIME type comes from the file URL's connection
                                // and the file is passed as a plain file URI.
                                mimeType = f.toURL().openConnection().getContentType();

                                Intent util = new Intent();
                                util.setAction(Intent.ACTION_VIEW);
                                util.setDataAndType(Uri.fromFile(f),mimeType);
                                context.startActivity(util);
                            }

                        }catch (Exception erro){
                            // A failure to launch a viewer only shows this message. The "ABRINDO
                            // PEDIDO PDF" toast below still appears.
                            Toast.makeText(context, "ERRO PDF: "+erro, Toast.LENGTH_SHORT).show();
                        }

                        Toast.makeText(context, "ABRINDO PEDIDO PDF", Toast.LENGTH_SHORT).show();

                    } catch (IOException erro) {
                            Toast.makeText(context, "ERRO 1: "+erro.toString(), Toast.LENGTH_SHORT).show();
                    } catch (DocumentException erro) {
                            Toast.makeText(context, "ERRO 2: "+erro.toString(), Toast.LENGTH_SHORT).show();
                    }catch (Exception erro){
                        Toast.makeText(context, "ERRO 3: "+erro.toString(), Toast.LENGTH_SHORT).show();
                    }

                    // htmlCorpo is cleared after every attempt, whether it succeeded or failed.
                    htmlCorpo = null;
                }
            });

        }catch (Exception erro){

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,"Erro: "+erro.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Reads the company from filiais, then the order rows joined to client, seller, payment form
     * and product. The first row fills the header fields and the installment table. Every row adds
     * one item row to table and one filled template to itens. Any exception closes the cursor,
     * hides Principal.alertaProcessando and shows the error.
     */
    public void getDados(){

        try{
            // Pauses 200 ms on the calling thread, which is the handler's thread when called from
            // run. An interrupt is only printed, and the method carries on.
            Thread.sleep(200);
        }catch (InterruptedException e){
            e.printStackTrace();
        }

        try {

            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

            // Every row of filiais overwrites name, address, phone and email, so with several rows
            // the last one wins. A null column is read as empty text.
            resultSet = Principal.bancoDados.listar("SELECT * FROM filiais");

            // moveToFirst is false for an empty result, so the company fields then keep their
            // previous values.
            if ((resultSet != null) && (resultSet.moveToFirst())) {

                do {
                    nomeEmpresa = maiusculo(resultSet, "fantasia");
                    enderecoEmpresa = maiusculo(resultSet, "endereco");
                    // The address is assembled as endereco, bairro, cidade, then estado. For
                    // example "RUA A", "CENTRO", "CIDADE X" and "UF" become "RUA A, CENTRO, CIDADE
                    // X - UF".
                    enderecoEmpresa = enderecoEmpresa+", "+maiusculo(resultSet, "bairro");
                    enderecoEmpresa = enderecoEmpresa+", "+maiusculo(resultSet, "cidade");
                    enderecoEmpresa = enderecoEmpresa+" - "+maiusculo(resultSet, "estado");
                    telefoneEmpresa = maiusculo(resultSet, "telefone");
                    emailEmpresa = maiusculo(resultSet, "email");


                } while (resultSet.moveToNext());
            }

            // The database is closed between the two queries.
            Principal.bancoDados.fechar();

            // strftime renders data as day/month/year with time and previsao_entrega as
            // day/month/year. The LEFT JOINs keep an order row even when its client, seller,
            // payment or product is missing, leaving those columns null. Single quotes in the key
            // are doubled so it stays inside the SQL literal, for example O'1 becomes 'O''1'. Rows
            // come in ascending sr_recno order.
            String sql = "SELECT P.*, P.chave_interna, strftime('%d/%m/%Y %H:%M:%S', P.data) as data, strftime('%d/%m/%Y', P.previsao_entrega) as entrega, " +
                    " PROD.nome, C.chave_interna as chavecliente, C.nome as nomecliente, C.codigo as codcliente, C.endereco, C.cidade, C.estado," +
                    " F.chave_interna as chavevendedor, F.nome as nomevendedor, F.codigo as codvendedor," +
                    " FP.chave_interna as chavepagamento, FP.nome as nomepagamento, FP.codigo as codpagamento" +
                    " FROM orcament as P " +
                    " LEFT JOIN clientes as C ON C.chave_interna = P.cliente_chave" +
                    " LEFT JOIN vendedor as F ON F.chave_interna = P.vendedor_chave" +
                    " LEFT JOIN formaved as FP ON FP.chave_interna = P.pagamento_chave" +
                    " LEFT JOIN produtos as PROD ON PROD.chave_interna = P.produto_chave" +
                    " WHERE P.chave_interna = '"+(chavePedido == null ? null : chavePedido.replace("'", "''"))+"' ORDER BY P.sr_recno ASC";

            // cab ensures header fields and installments are taken from the first row only, while
            // every row still produces an item line.
            boolean cab = false;

            resultSet = Principal.bancoDados.listar(sql);

            if ((resultSet != null) && (resultSet.moveToFirst())) {

                do {

                    if (!cab) {

                        // A null delivery date becomes empty text.
                        if (resultSet.getString(resultSet.getColumnIndex("entrega")) != null) {
                            entrega = resultSet.getString(resultSet.getColumnIndex("entrega"));
                        } else {
                            entrega = "";
                        }

                        chavePedido = resultSet.getString(resultSet.getColumnIndex("chave_interna"));
                        dataPedido = resultSet.getString(resultSet.getColumnIndex("data"));

                        if (resultSet.getString(resultSet.getColumnIndex("obs")) != null) {
                            observacao = resultSet.getString(resultSet.getColumnIndex("obs"));
                        } else {
                            observacao = "";
                        }

                        idCliente = resultSet.getString(resultSet.getColumnIndex("codcliente"));
                        codCliente = resultSet.getString(resultSet.getColumnIndex("chavecliente"));
                        nomeCliente = resultSet.getString(resultSet.getColumnIndex("nomecliente"));
                        endCliente = resultSet.getString(resultSet.getColumnIndex("endereco"));
                        cidCliente = resultSet.getString(resultSet.getColumnIndex("cidade"));
                        cidCliente = cidCliente+" - "+resultSet.getString(resultSet.getColumnIndex("estado"));

                        idVendedor = resultSet.getString(resultSet.getColumnIndex("codvendedor"));
                        codVendedor = resultSet.getString(resultSet.getColumnIndex("chavevendedor"));
                        nomeVendedor = resultSet.getString(resultSet.getColumnIndex("nomevendedor"));

                        // formavend is read from the order row itself, while the payment name
                        // comes from the join.
                        idPagamento = resultSet.getString(resultSet.getColumnIndex("formavend"));
                        codPagamento = resultSet.getString(resultSet.getColumnIndex("chavepagamento"));
                        nomePagamento = resultSet.getString(resultSet.getColumnIndex("nomepagamento"));

                        receber = resultSet.getString(resultSet.getColumnIndex("receber"));

                        // Each amount is read as a double and formatted with Moeda.mascaraDinheiro
                        // in DINHEIRO_REAL mode.
                        subtotal = Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("subtotal")), Moeda.DINHEIRO_REAL);
                        desconto = Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("desconto")), Moeda.DINHEIRO_REAL);
                        acrescimo = Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("despesas")), Moeda.DINHEIRO_REAL);
                        total = Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("total")), Moeda.DINHEIRO_REAL);

                        PdfPCell celula;

                        String cData, cValor;

                        // Up to 24 installments are read from columns named dtparc and vlparc plus
                        // i, as formatted by Relogio.formato. The loop stops at the first null
                        // date. With dates in slots 1 and 2 and none in 3, two rows are added and
                        // anything after the gap is ignored.
                        for (int i = 1; i <= 24; i++) {

                            cData = "dtparc" + Relogio.formato.format(i);
                            cValor = "vlparc" + Relogio.formato.format(i);

                            if(resultSet.getString(resultSet.getColumnIndex(cData)) == null){
                                break;
                            }

                            // The stored date is split on dashes and printed as part 2/part 1/part
                            // 0. A value with fewer than two dashes throws an index error, which
                            // the outer catch reports.
                            String dts[] = resultSet.getString(resultSet.getColumnIndex(cData)).split("-");

                            celula = new PdfPCell(new Paragraph(""+i, fontNormal));
                            celula.setHorizontalAlignment(Element.ALIGN_LEFT);
                            celula.setMinimumHeight(20);
                            // This later ALIGN_CENTER call overrides the ALIGN_LEFT set above, so
                            // installment cells are centred.
                            celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                            celula.setPaddingBottom(5);
                            tableParcelas.addCell(celula);

                            celula = new PdfPCell(new Paragraph(dts[2]+"/"+dts[1]+"/"+dts[0], fontNormal));
                            celula.setHorizontalAlignment(Element.ALIGN_LEFT);
                            celula.setMinimumHeight(20);
                            celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                            celula.setPaddingBottom(5);
                            tableParcelas.addCell(celula);

                            celula = new PdfPCell(new Paragraph(Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex(cValor)), Moeda.DINHEIRO_REAL), fontNormal));
                            celula.setHorizontalAlignment(Element.ALIGN_LEFT);
                            celula.setMinimumHeight(20);
                            celula.setHorizontalAlignment(Element.ALIGN_CENTER);
                            celula.setPaddingBottom(5);
                            tableParcelas.addCell(celula);
                        }

                        cab = true;
                    }

                    // A product name that is null, for example from an unmatched join, throws here
                    // and ends the method through the catch.
                    PdfPCell celula = new PdfPCell(new Paragraph(resultSet.getString(resultSet.getColumnIndex("nome")).toUpperCase(), fontNormal));
                    celula.setHorizontalAlignment(Element.ALIGN_LEFT);
                    celula.setMinimumHeight(20);
                    celula.setPaddingBottom(5);
                    table.addCell(celula);

                    // The unit price shown is preco after applying descprod through
                    // FuncoesMatematica.calcularDesconto.
                    Double valor_unit = FuncoesMatematica.calcularDesconto(resultSet.getDouble(resultSet.getColumnIndex("preco")), resultSet.getDouble(resultSet.getColumnIndex("descprod")));

                    celula = new PdfPCell(new Paragraph(Moeda.mascaraDinheiro(valor_unit, Moeda.DINHEIRO_REAL), fontNormal));
                    celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celula.setMinimumHeight(20);
                    celula.setPaddingBottom(5);
                    table.addCell(celula);

                    celula = new PdfPCell(new Paragraph(FuncoesMatematica.formatarValor(resultSet.getString(resultSet.getColumnIndex("qtde"))), fontNormal));
                    celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celula.setMinimumHeight(20);
                    celula.setPaddingBottom(5);
                    table.addCell(celula);

                    // The line total repeats the discounted unit price calculation and multiplies
                    // it by qtde.
                    celula = new PdfPCell(new Paragraph(Moeda.mascaraDinheiro(FuncoesMatematica.calcularDesconto(resultSet.getDouble(resultSet.getColumnIndex("preco")), resultSet.getDouble(resultSet.getColumnIndex("descprod"))) * resultSet.getDouble(resultSet.getColumnIndex("qtde")), Moeda.DINHEIRO_REAL), fontNormal));
                    celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celula.setMinimumHeight(20);
                    celula.setPaddingBottom(5);
                    table.addCell(celula);

                    // Fills the #produto#, #preco#, #desc#, #quant# and #total# placeholders of
                    // the item template and appends the result to itens. #preco# gets the price
                    // before discount, while #total# uses the discounted price. A null htmlItens
                    // throws here.
                    itens = itens+htmlItens.replace("#produto#", resultSet.getString(resultSet.getColumnIndex("nome")).toUpperCase()).replace("#preco#", Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("preco")), Moeda.DINHEIRO_REAL)).replace("#desc#", FuncoesMatematica.formatarValor(resultSet.getString(resultSet.getColumnIndex("descprod")))).replace("#quant#", FuncoesMatematica.formatarValor(resultSet.getString(resultSet.getColumnIndex("qtde")))).replace("#total#", Moeda.mascaraDinheiro(FuncoesMatematica.calcularDesconto(resultSet.getDouble(resultSet.getColumnIndex("preco")), resultSet.getDouble(resultSet.getColumnIndex("descprod"))) * resultSet.getDouble(resultSet.getColumnIndex("qtde")), Moeda.DINHEIRO_REAL));
                } while (resultSet.moveToNext());
            }

            // The database and the cursor are closed only on this success path. The catch closes
            // the cursor itself.
            Principal.bancoDados.fechar();
            resultSet.close();

        }catch (final Exception erro) {

            // The cursor is closed before reporting, whichever query failed.
            if (resultSet != null) {
                resultSet.close();
            }

            handler.post(new Runnable() {

                public void run() {

                    // The progress dialog and the Toast are posted to the handler's thread.
                    Principal.alertaProcessando.hide();

                    Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();

                }
            });
        }
    }

    /**
     * Resolves a res/raw resource by name and returns its whole text. An unknown name resolves to
     * 0, openRawResource throws, and the method shows a Toast and returns null.
     */
    public String lerModelo(String arquivo) {

        String modelo = null, str;
        InputStream is;

        try {

            is = context.getResources().openRawResource(context.getResources().getIdentifier("raw/"+arquivo, "raw", context.getPackageName()));

            InputStreamReader inputreader = new InputStreamReader(is);
            BufferedReader buffreader = new BufferedReader(inputreader);

            modelo = "";

            // readLine drops line terminators and the lines are joined with nothing between them,
            // so "a" and "b" on two lines become "ab".
            while ((str = buffreader.readLine()) != null) {
                modelo += str;
            }

            buffreader.close();

        } catch (Exception erro) {

            Toast.makeText(context, erro.toString(), Toast.LENGTH_SHORT).show();
            modelo = null;
        }

            return modelo;
    }

    /**
     * Decodes Base64 text into bytes and lets Image.getInstance detect the image format.
     * BadElementException and IOException are swallowed and leave the result null.
     */
    public Image getImagemBase64(String base64){

        Image imagem = null;

        try {

            byte[] img = Base64.decode(base64);

            imagem = Image.getInstance(img);

        } catch (BadElementException ex) {

        } catch (IOException ex) {

        }

        return imagem;
    }

    /** The named column of the cursor's current row in upper case, or "" when it is null. */
    static String maiusculo(Cursor cursor, String coluna) {
        String valor = cursor.getString(cursor.getColumnIndex(coluna));
        return valor == null ? "" : valor.toUpperCase();
    }



    //Criando classe do tipo AbstractImageProvider
    class Base64ImageProvider extends AbstractImageProvider {
        /**
         * A null root path means image sources are used exactly as given, with no directory
         * prefix.
         */
        @Override
        public String getImageRootPath() {
            return null;
        }

        @Override
        public Image retrieve(String src) {

            int pos = src.indexOf("base64,");

            try {

                if (src.startsWith("data") && pos > 0) {

                    byte[] img = Base64.decode(src.substring(pos + 7));

                    return  Image.getInstance(img);

                } else {

                    return Image.getInstance(src);

                }

            } catch (BadElementException ex) {

                return null;

            } catch (IOException ex) {

                return null;
            }
        }
    }

}
