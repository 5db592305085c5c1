/*
 * Read-only Swing table model for the list of orcamentos and pedidos. Three parallel arrays give
 * each column's bean field name, title and class by index. getColumnIndex and
 * getColunaParaDescricao expose them so that callers can address a column by its field name.
 */
package br.com.op.infra.tablemodel;

import br.com.op.infra.beans.OrcamentoPedido;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Colunas da lista de orçamentos e pedidos; a coluna 5 traz o texto do tipo.
 */
public class OrcamentoPedidoTableModel extends AbstractTableModel {

    /**
     * CAMPOS, DESCRICOES and CLASSES must keep the same length and order, because one index picks
     * an entry from each of them and a branch in getValueAt.
     */
    private static final String[] CAMPOS = {"codigo", "codigo_cliente", "data_emissao", "valor_subtotal", "valor_total", "tipo_orcamento_pedido"};
    private static final String[] DESCRICOES = {"Código", "Cliente", "Data de emissão", "Valor bruto", "Valor líquido", "Tipo"};
    private static final Class<?>[] CLASSES = {Integer.class, String.class, LocalDateTime.class, BigDecimal.class, BigDecimal.class, String.class};

    private List<OrcamentoPedido> lista = new ArrayList<>();

    /**
     * Substitui as linhas da tabela.
     */
    public void addList(List<OrcamentoPedido> lista) {
        // Copies the given list, so later changes to the caller's list do not reach the table.
        this.lista = new ArrayList<>(lista);
        fireTableDataChanged();
    }

    public List<OrcamentoPedido> getList() {
        return lista;
    }

    /**
     * Returns -1 for a name that is not in CAMPOS.
     */
    public int getColumnIndex(String campo) {
        return Arrays.asList(CAMPOS).indexOf(campo);
    }

    public Map<String, String> getColunaParaDescricao() {
        // A LinkedHashMap keeps the column order, and a new map is built on every call.
        Map<String, String> colunas = new LinkedHashMap<>();
        for (int i = 0; i < CAMPOS.length; i++) {
            colunas.put(CAMPOS[i], DESCRICOES[i]);
        }
        return colunas;
    }

    @Override
    public int getRowCount() {
        return lista.size();
    }

    @Override
    public int getColumnCount() {
        return CAMPOS.length;
    }

    @Override
    public String getColumnName(int column) {
        return DESCRICOES[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // The declared class lets JTable choose a renderer and sort order for each column.
        return CLASSES[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        OrcamentoPedido orcamentoPedido = lista.get(row);
        switch (column) {
            case 0:
                return orcamentoPedido.getCodigo();
            case 1:
                // A row without a client shows empty text instead of failing.
                return orcamentoPedido.getCodigo_cliente() == null ? "" : orcamentoPedido.getCodigo_cliente().getNome();
            case 2:
                return orcamentoPedido.getData_emissao();
            case 3:
                return orcamentoPedido.getValor_subtotal();
            case 4:
                return orcamentoPedido.getValor_total();
            default:
                return orcamentoPedido.getTipo_orcamento_pedido() == null ? "" : orcamentoPedido.getTipo_orcamento_pedido().getDescricao();
        }
    }
}
