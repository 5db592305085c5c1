/*
 * Prints two selected documents and inspects the report shown by the viewer. The filled
 * JasperPrint is taken from the viewer's controller, and every text element of every page is
 * gathered. The test then looks for each document's title, each item name, the type and the second
 * document's total. Printing with nothing selected must only show a message.
 */
package br.com.op.view;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static br.com.op.Telas.*;
import static org.junit.jupiter.api.Assertions.*;

class ImprimirTest {

    @AfterEach
    void limpar() {
        fecharDialogos();
        semErros();
    }

    @Test
    void imprimirMostraOsDocumentosSelecionadosComSeusItens() {
        int primeiro = criarDocumento(0, "ORÇAMENTO", 1, 4, 3, 1);
        int segundo = criarDocumento(2, "PEDIDO", 4, 2);
        OrcamentoPedidoView view = abrirLista();
        selecionar(view, primeiro, segundo);

        naEdt(() -> view.getImprimir().doClick());
        JasperViewer viewer = esperarJanela(JasperViewer.class);
        // The report is read before the viewer is disposed, through its viewer field and that
        // field's viewerContext.
        JasperPrint impresso = ((JRViewerController) campo(campo(viewer, "viewer"), "viewerContext")).getJasperPrint();
        naEdt(viewer::dispose);

        List<String> textos = new ArrayList<>();
        for (JRPrintPage pagina : impresso.getPages()) {
            for (JRPrintElement elemento : pagina.getElements()) {
                if (elemento instanceof JRPrintText) {
                    textos.add(((JRPrintText) elemento).getFullText());
                }
            }
        }
        assertTrue(textos.contains("Orçamento / Pedido n° " + primeiro), textos::toString);
        assertTrue(textos.contains("Orçamento / Pedido n° " + segundo), textos::toString);
        // Each item name appears exactly once across both documents, so no document repeats the
        // other's lines.
        assertEquals(1, textos.stream().filter("CANETA AZUL"::equals).count());
        assertEquals(1, textos.stream().filter("MOCHILA ESCOLAR"::equals).count());
        assertEquals(1, textos.stream().filter("RESMA PAPEL A4"::equals).count());
        assertTrue(textos.contains("PEDIDO"));
        // 59,80 is the second document's 2 × 29,90.
        assertTrue(textos.contains("59,80"), textos::toString);

        naEdt(() -> view.getTabela().clearSelection());
        depois(() -> view.getImprimir().doClick());
        assertEquals("Por favor selecione um registro!", ok());
    }
}
