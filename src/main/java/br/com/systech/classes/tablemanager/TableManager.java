/*
 * Adds sorting, cell formatting and a header menu to an existing JTable. The constructor records
 * every column, installs a row sorter over the model and renderers for LocalDateTime and
 * BigDecimal cells. It then builds the header popup: one checkbox per column, which exibirColuna
 * uses to hide or re-insert that column, and a chart entry that runs mostrarGrafico.
 * mostrarGrafico reads the model through the sorter's row mapping, so only rows still shown count.
 * indiceDaColuna resolves the chart's column descriptions to model indices.
 */
package br.com.systech.classes.tablemanager;

import br.com.biblioteca.BibliotecaBigDecimal;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Recursos de uma tabela: ordenação pelo cabeçalho, datas e valores formatados, e um menu no
 * cabeçalho que oculta e mostra colunas e abre o gráfico de duas colunas das linhas exibidas.
 */
public class TableManager {

    private static final DateTimeFormatter FORMATO_DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final JTable tabela;
    private final TableModel model;
    /**
     * Matched against the model's column names by indiceDaColuna, so each entry must equal a model
     * column name exactly.
     */
    private final String[] chartColumnNames;
    private final Class<?> beanClass;
    /**
     * All columns as they stood at construction, kept so a hidden column can be added back after
     * the table has dropped it.
     */
    private final TableColumn[] colunas;

    /**
     * chartColumnNames: a descrição da coluna do eixo das categorias e a da coluna dos valores.
     * colunaParaDescricao: o campo de cada coluna e a sua descrição, na ordem das colunas.
     */
    public TableManager(JTable tabela, TableModel model, String[] chartColumnNames, Map<String, String> colunaParaDescricao, Class<?> beanClass) {
        this.tabela = tabela;
        this.model = model;
        this.chartColumnNames = chartColumnNames;
        this.beanClass = beanClass;

        // Captured before anything is hidden, so index i is the column that was at view position i
        // when the table was handed over.
        colunas = new TableColumn[tabela.getColumnCount()];
        for (int i = 0; i < colunas.length; i++) {
            colunas[i] = tabela.getColumnModel().getColumn(i);
        }

        tabela.setRowSorter(new TableRowSorter<>(model));
        tabela.setDefaultRenderer(LocalDateTime.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object valor) {
                // Null dates show as empty text; other values are shown with day, month, year,
                // hour and minute.
                setText(valor == null ? "" : ((LocalDateTime) valor).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
            }
        });
        DefaultTableCellRenderer valores = new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object valor) {
                // Cells of this class are cast to BigDecimal and their text comes from the library
                // call, right-aligned below.
                setText(BibliotecaBigDecimal.bigDecimalToString((BigDecimal) valor));
            }
        };
        valores.setHorizontalAlignment(SwingConstants.RIGHT);
        tabela.setDefaultRenderer(BigDecimal.class, valores);

        JPopupMenu menu = new JPopupMenu();
        int indice = 0;
        // Descriptions are paired with columns by the map's iteration order, so the map must list
        // fields in column order; a map with more entries than the table has columns runs past the
        // array.
        for (String descricao : colunaParaDescricao.values()) {
            TableColumn coluna = colunas[indice++];
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(descricao, true);
            // The checkbox state read after the click decides whether the column is removed or
            // restored.
            item.addActionListener(evt -> exibirColuna(coluna, item.isSelected()));
            menu.add(item);
        }
        menu.addSeparator();
        JMenuItem grafico = new JMenuItem("Gráfico");
        grafico.addActionListener(evt -> mostrarGrafico());
        menu.add(grafico);
        tabela.getTableHeader().setComponentPopupMenu(menu);
    }

    /**
     * Uma coluna mostrada de novo volta à sua posição entre as colunas visíveis.
     */
    private void exibirColuna(TableColumn coluna, boolean exibir) {
        if (!exibir) {
            tabela.removeColumn(coluna);
            return;
        }
        // The restored column goes after every visible column with a lower model index. Example:
        // with model columns 0 to 3 and column 2 hidden, the visible ones are 0, 1 and 3; two of
        // them are below 2, so the column is appended at the end and moved to position 2.
        int posicao = 0;
        for (int i = 0; i < tabela.getColumnCount(); i++) {
            if (tabela.getColumnModel().getColumn(i).getModelIndex() < coluna.getModelIndex()) {
                posicao++;
            }
        }
        tabela.addColumn(coluna);
        tabela.moveColumn(tabela.getColumnCount() - 1, posicao);
    }

    /**
     * Soma os valores da segunda coluna por categoria da primeira (datas por dia), só das linhas
     * exibidas.
     */
    private void mostrarGrafico() {
        // Both descriptions must name model columns, or the lookup throws before any dialog opens.
        int colunaCategoria = indiceDaColuna(chartColumnNames[0]);
        int colunaValor = indiceDaColuna(chartColumnNames[1]);

        Map<Comparable<?>, BigDecimal> somas = new TreeMap<>();
        // Loops over view rows, so rows removed by a filter are left out, and maps each one back
        // to its model row before reading.
        for (int linha = 0; linha < tabela.getRowCount(); linha++) {
            int linhaModelo = tabela.convertRowIndexToModel(linha);
            Object categoria = model.getValueAt(linhaModelo, colunaCategoria);
            // Date-time categories are grouped by calendar day; any other value is grouped by its
            // text, with null becoming "null". The TreeMap keeps the bars in key order.
            Comparable<?> chave = categoria instanceof LocalDateTime ? ((LocalDateTime) categoria).toLocalDate() : String.valueOf(categoria);
            Object valor = model.getValueAt(linhaModelo, colunaValor);
            // Each value is parsed from its text and null counts as zero. Two rows on the same day
            // worth 10 and 5.5 merge into one bar of 15.5.
            somas.merge(chave, valor == null ? BigDecimal.ZERO : new BigDecimal(valor.toString()), BigDecimal::add);
        }

        DefaultCategoryDataset dados = new DefaultCategoryDataset();
        // The value column's description is the single series name, and date keys become
        // dd/MM/yyyy labels.
        somas.forEach((chave, soma) -> dados.addValue(soma, chartColumnNames[1],
                chave instanceof LocalDate ? ((LocalDate) chave).format(FORMATO_DATA) : chave.toString()));

        JFreeChart grafico = ChartFactory.createBarChart(chartColumnNames[1] + " por " + chartColumnNames[0], chartColumnNames[0], chartColumnNames[1], dados);
        // A new dialog with no owner is built on every call and only positioned near the table.
        JDialog janela = new JDialog();
        janela.setTitle("Gráfico - " + beanClass.getSimpleName());
        janela.setContentPane(new ChartPanel(grafico));
        janela.pack();
        janela.setLocationRelativeTo(tabela);
        janela.setVisible(true);
    }

    /**
     * Scans the model's column names and returns the first exact match; a missing name throws
     * IllegalArgumentException.
     */
    private int indiceDaColuna(String descricao) {
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (model.getColumnName(i).equals(descricao)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Coluna inexistente: " + descricao);
    }
}
