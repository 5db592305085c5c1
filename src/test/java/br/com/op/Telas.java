/*
 * Test support for the quote and order screens and their DAOs. It shares one main window across
 * tests, runs actions on the Swing event thread through naEdt and polls for windows and message
 * boxes with esperar, reading private components by reflection with campo. Actions that open a
 * modal dialog go through depois so that responder, responderValor or ok can answer the dialog
 * afterwards. It also inserts documents with the same DAOs the editor uses and runs plain SQL
 * against the test database.
 */
package br.com.op;

import br.com.op.infra.beans.OrcamentoPedido;
import br.com.op.infra.beans.OrcamentoPedidoItem;
import br.com.op.infra.beans.TipoOrcamentoPedido;
import br.com.op.infra.dao.OrcamentoPedidoDAO;
import br.com.op.infra.dao.OrcamentoPedidoItemDAO;
import br.com.op.view.OrcamentoPedidoView;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.dao.ProdutoDAO;
import br.com.systech.classes.dao.ProdutoEstoqueDAO;
import br.com.systech.classes.error.ErrorController;
import br.com.systech.view.gui.Main;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Apoio dos testes: abre a lista pelo menu da janela principal, responde às mensagens, lê
 * componentes privados e prepara documentos no banco de testes.
 */
public final class Telas {

    /**
     * One main window, created on first use and shared by every test in the run.
     */
    private static Main main;

    static {
        // Como Main.main.
        Locale.setDefault(new Locale("pt", "BR"));
    }

    private Telas() {
    }

    public static Main main() {
        if (main == null) {
            // Built on the event thread, and only once.
            main = naEdt(Main::new);
        }
        return main;
    }

    /**
     * A lista como o menu "Orçamentos e Pedidos" a abre.
     */
    public static OrcamentoPedidoView abrirLista() {
        Main m = main();
        // Clicks the real menu item, so the test goes through the same listener as a user. naEdt
        // returns only after the click handler has finished, so the field read next already holds
        // the view.
        naEdt(() -> ((JMenuItem) campo(m, "menuOrcamentoPedido")).doClick());
        return (OrcamentoPedidoView) campo(main(), "orcamentoPedidoView");
    }

    /**
     * Runs the task on the event thread and waits. An exception thrown by the task is wrapped in
     * IllegalStateException; an Error such as a failed assertion reaches invokeAndWait and is
     * wrapped through the outer catch. Must not be called from the event thread itself, where
     * invokeAndWait refuses to run.
     */
    public static <T> T naEdt(Callable<T> acao) {
        AtomicReference<T> resultado = new AtomicReference<>();
        AtomicReference<Exception> erro = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    resultado.set(acao.call());
                } catch (Exception ex) {
                    erro.set(ex);
                }
            });
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        if (erro.get() != null) {
            throw new IllegalStateException(erro.get());
        }
        return resultado.get();
    }

    public static void naEdt(Runnable acao) {
        naEdt(() -> {
            acao.run();
            return null;
        });
    }

    /**
     * Para ações que abrem diálogos modais: roda na fila de eventos sem esperar.
     */
    public static void depois(Runnable acao) {
        // invokeAndWait would block until a modal dialog closed, so the action is only queued and
        // the test goes on to answer the dialog.
        SwingUtilities.invokeLater(acao);
    }

    /**
     * Espera uma janela visível do tipo, até dez segundos.
     */
    public static <T extends Window> T esperarJanela(Class<T> tipo) {
        return esperar("Janela não apareceu: " + tipo.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                if (tipo.isInstance(w) && w.isShowing()) {
                    return tipo.cast(w);
                }
            }
            return null;
        });
    }

    /**
     * Repete a consulta na fila de eventos até ela dar um valor, por até dez segundos.
     */
    public static <T> T esperar(String falha, Callable<T> consulta) {
        // 200 tries with a 50 ms pause between them give about ten seconds before the
        // AssertionError.
        for (int i = 0; i < 200; i++) {
            T valor = naEdt(consulta);
            if (valor != null) {
                // Lets events already queued, such as those fired by the answer just given, finish
                // before the caller goes on.
                esperarEdt();
                return valor;
            }
            dormir();
        }
        throw new AssertionError(falha);
    }

    /**
     * Espera uma mensagem (JOptionPane), responde com a opção ou o texto e devolve a mensagem.
     */
    public static String responder(Object resposta) {
        return esperar("Nenhuma mensagem apareceu", () -> {
            for (Window w : Window.getWindows()) {
                // Only showing windows are searched, and the first JOptionPane found in them is
                // answered.
                JOptionPane pane = w.isShowing() ? achar((Container) w, JOptionPane.class) : null;
                if (pane != null) {
                    // A text answer fills the input field and confirms with OK; any other answer
                    // is set as the chosen option itself.
                    if (resposta instanceof String) {
                        pane.setInputValue(resposta);
                        pane.setValue(JOptionPane.OK_OPTION);
                    } else {
                        pane.setValue(resposta);
                    }
                    Object texto = pane.getMessage();
                    // Returns the message so the test can check it; a message that is not a String
                    // gives "".
                    return texto instanceof String ? (String) texto : "";
                }
            }
            return null;
        });
    }

    /**
     * Responde ao pedido de valor do Faturar parcial com o texto e devolve o valor sugerido.
     */
    public static String responderValor(String texto) {
        return esperar("O valor não foi pedido", () -> {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w.isShowing() ? achar((Container) w, JOptionPane.class) : null;
                // Only a message box that contains a formatted text field counts as the value
                // prompt, so plain confirmations are passed over.
                JFormattedTextField campo = pane == null ? null : achar(pane, JFormattedTextField.class);
                if (campo != null) {
                    // The text before the change is the value the screen suggested, which is what
                    // the caller gets back.
                    String anterior = campo.getText();
                    campo.setText(texto);
                    pane.setValue(JOptionPane.OK_OPTION);
                    return anterior;
                }
            }
            return null;
        });
    }

    public static String ok() {
        return responder(JOptionPane.OK_OPTION);
    }

    public static void esperarEdt() {
        // An empty task: it returns only after every event queued before it has been processed.
        naEdt(() -> {
        });
    }

    /**
     * Depth-first search of the children of raiz, not raiz itself; returns the first match or
     * null.
     */
    public static <T extends Component> T achar(Container raiz, Class<T> tipo) {
        for (Component c : raiz.getComponents()) {
            if (tipo.isInstance(c)) {
                return tipo.cast(c);
            }
            if (c instanceof Container) {
                T achado = achar((Container) c, tipo);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    public static Object campo(Object alvo, String nome) {
        // Walks up from the runtime class so fields declared in superclasses, such as those of
        // JFrame subclasses, are found too; an unknown name throws IllegalArgumentException.
        for (Class<?> c = alvo.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nome);
                f.setAccessible(true);
                return f.get(alvo);
            } catch (NoSuchFieldException ex) {
                // procura na superclasse
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalArgumentException(nome);
    }

    /**
     * Fecha as janelas de erro do ErrorController abertas e devolve os seus títulos, na ordem.
     */
    public static List<String> fecharErros() {
        // Titles come in the order Window.getWindows lists the windows, and each error window is
        // disposed so the next check starts empty.
        return naEdt(() -> {
            List<String> titulos = new ArrayList<>();
            for (Window w : Window.getWindows()) {
                if (w instanceof ErrorController && w.isShowing()) {
                    titulos.add(((ErrorController) w).getTitle());
                    w.dispose();
                }
            }
            return titulos;
        });
    }

    /**
     * Nenhuma janela de erro do ErrorController foi aberta desde a última chamada.
     */
    public static void semErros() {
        List<String> erros = fecharErros();
        assertTrue(erros.isEmpty(), "Erros: " + erros);
    }

    public static void fecharDialogos() {
        naEdt(() -> {
            for (Window w : Window.getWindows()) {
                // Error windows are left open so that fecharErros or semErros can still report
                // them.
                if (w instanceof javax.swing.JDialog && w.isShowing() && !(w instanceof ErrorController)) {
                    w.dispose();
                }
            }
        });
    }

    /**
     * Recarrega a lista e seleciona as linhas dos códigos.
     */
    public static void selecionar(OrcamentoPedidoView view, int... codigos) {
        naEdt(() -> {
            // Reloads first so documents created since the last load are in the table.
            view.carregarDados();
            JTable tabela = view.getTabela();
            tabela.clearSelection();
            for (int codigo : codigos) {
                int linha = linhaDo(view, codigo);
                // A failed assertion here runs on the event thread and reaches the test wrapped in
                // IllegalStateException.
                assertTrue(linha >= 0, "Documento fora da lista: " + codigo);
                tabela.addRowSelectionInterval(linha, linha);
            }
        });
    }

    public static int linhaDo(OrcamentoPedidoView view, int codigo) {
        JTable tabela = view.getTabela();
        for (int i = 0; i < tabela.getRowCount(); i++) {
            // Model column 0 is mapped to its view position and compared with the boxed code, so
            // that column must hold Integer values; returns the view row, or -1 when the code is
            // not listed.
            if (tabela.getValueAt(i, tabela.convertColumnIndexToView(0)).equals(codigo)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Um documento de hoje do cliente 2 com os produtos e quantidades dados (produto, quantidade,
     * produto, quantidade...), pelos DAOs como o editor o grava.
     */
    public static int criarDocumento(int tipo, String descricaoTipo, int... produtosQuantidades) {
        // inserirSimplificado runs first to obtain the code; the header is filled afterwards and
        // written with alterar, followed by the items.
        Main m = main();
        OrcamentoPedidoDAO dao = new OrcamentoPedidoDAO();
        OrcamentoPedido op = new OrcamentoPedido();
        op.setCodigo_empresa(m.getEmpresaPrincipal());
        int codigo = dao.inserirSimplificado(op);
        op.setCodigo(codigo);
        op.setCodigo_cliente(new br.com.systech.classes.dao.ClienteDAO().get("2"));
        op.setCodigo_funcionario(m.getUsuario());
        op.setCodigo_tipo_pagamento(new br.com.nfe.classes.dao.TipoPagamentoDAO().get("1"));
        op.setData_emissao(LocalDateTime.now().withNano(0));
        op.setParcelas(1);
        op.setTipo_orcamento_pedido(new TipoOrcamentoPedido(tipo, descricaoTipo));

        ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
        List<OrcamentoPedidoItem> itens = new ArrayList<>();
        BigDecimal subtotal = BigDecimal.ZERO;
        // Arguments are read in pairs: (1, 2, 3, 1) gives item 1 with two of product 1 and item 2
        // with one of product 3. An odd count runs past the array on the last quantity.
        for (int i = 0; i < produtosQuantidades.length; i += 2) {
            OrcamentoPedidoItem item = new OrcamentoPedidoItem();
            item.setCodigo_orcamento_pedido(op);
            item.setCodigo_empresa(m.getEmpresaPrincipal());
            item.setCodigo_produto(produtoDAO.get(String.valueOf(produtosQuantidades[i])));
            item.setItem(i / 2 + 1);
            item.setQuantidade(BigDecimal.valueOf(produtosQuantidades[i + 1]));
            item.setVlr_custo(item.getCodigo_produto().getPreco_custo());
            item.setVlr_unitario(item.getCodigo_produto().getPreco_venda());
            // The line total is the sale price times the quantity, with no discount, and the
            // header totals and single installment all equal the sum of the lines. With no pairs
            // the document has no items and zero totals.
            item.setVlr_produto(item.getVlr_unitario().multiply(item.getQuantidade()));
            item.setVlr_desconto(BigDecimal.ZERO);
            item.setVlr_total(item.getVlr_produto());
            item.setStatus(true);
            item.setData(LocalDateTime.now());
            itens.add(item);
            subtotal = subtotal.add(item.getVlr_total());
        }
        op.setValor_subtotal(subtotal);
        op.setValor_descontos(BigDecimal.ZERO);
        op.setValor_frete(BigDecimal.ZERO);
        op.setValor_total(subtotal);
        op.setValor_parcelas(subtotal);
        assertTrue(dao.alterar(op));
        assertTrue(new OrcamentoPedidoItemDAO().inserirMultiplos(itens));
        return codigo;
    }

    /**
     * O primeiro valor da consulta, com os parâmetros na ordem.
     */
    public static Object valor(String sql, Object... parametros) {
        // Opens a connection for each call, binds the parameters from position 1, and returns the
        // first column of the first row, or null when no row comes back.
        try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement st = conexao.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                st.setObject(i + 1, parametros[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static void executar(String sql, Object... parametros) {
        try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement st = conexao.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                st.setObject(i + 1, parametros[i]);
            }
            st.executeUpdate();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static int contar(String sql, Object... parametros) {
        // The query must return a number, or the cast fails.
        return ((Number) valor(sql, parametros)).intValue();
    }

    public static BigDecimal saldo(int produto) {
        // Stock balance of the product in company 1.
        return (BigDecimal) valor("SELECT SALDO FROM PRODUTO_ESTOQUE WHERE CODIGO_EMPRESA = 1 AND CODIGO_PRODUTO = ?", produto);
    }

    public static void assertValor(String esperado, BigDecimal valor) {
        // compareTo ignores scale, so "30" matches 30.00.
        assertEquals(0, new BigDecimal(esperado).compareTo(valor), "esperado " + esperado + ", obtido " + valor);
    }

    private static void dormir() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so the interruption is not lost.
            Thread.currentThread().interrupt();
        }
    }
}
