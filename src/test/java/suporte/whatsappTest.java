package suporte;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the real form through main under the display of the README's test command, with the
 * lookup page and browser stand-ins that stubs/com-stubs starts. The working directory is target/.
 */
class whatsappTest {

    private static final Path CLIENTE = Path.of("cliente.txt");
    /**
     * The tests treat its presence with content as proof that a link was opened, and its absence
     * as proof that none was.
     */
    private static final Path NAVEGADOR = Path.of("navegador.txt");

    @BeforeEach
    @AfterEach
    void limpar() throws Exception {
        for (Window w : Window.getWindows()) {
            // Disposing on the event thread and waiting for it means a form left from the last
            // test is no longer showing when abrir scans the frames.
            EventQueue.invokeAndWait(w::dispose);
        }
        Files.deleteIfExists(CLIENTE);
        Files.deleteIfExists(NAVEGADOR);
    }

    @Test
    void inicioMostraFormularioComIcone() throws Exception {
        Files.writeString(CLIENTE, "42\n");
        whatsapp form = abrir();
        assertEquals("Preventiva Remota", form.getTitle());
        assertNotNull(form.getIconImage());
    }

    @Test
    void primeiraExecucaoPedeCodigoGravaEFecha() throws Exception {
        whatsapp form = abrir();
        // With no customer file the form prompts for the code; "0042" must be stored as "42", so
        // leading zeros are dropped.
        responderCodigo("0042");
        // Closing the form disposes it, and isDisplayable turns false only after dispose.
        esperar(() -> !form.isDisplayable());
        assertEquals("42", Files.readString(CLIENTE).trim());
    }

    @Test
    void arquivoVazioPedeCodigoEGrava() throws Exception {
        Files.writeString(CLIENTE, "");
        whatsapp form = abrir();
        responderCodigo("7");
        esperar(() -> !form.isDisplayable());
        assertEquals("7", Files.readString(CLIENTE).trim());
    }

    @Test
    void codigoDoArquivoApareceNoCampo() throws Exception {
        Files.writeString(CLIENTE, "1001\nresto\n");
        whatsapp form = abrir();
        JTextField codigo = campo(form, "cod_cli");
        // The code reaches the field after the frame is shown, so the test polls for it instead of
        // reading it once.
        esperar(() -> codigo.getText().equals("1001"));
        assertFalse(codigo.isEnabled());
    }

    @Test
    void camposInvalidosMostramAlertaEFocamOPrimeiro() throws Exception {
        Files.writeString(CLIENTE, "42\n");
        whatsapp form = abrir();
        // Focus checks below only make sense once the form owns the focus.
        esperar(form::isFocused);
        // Each case: Nome, Telefone, Problema as typed, then the field that must get the focus.
        String[][] casos = {
            {"", "12345678", "Sem rede", "Nome"},
            {"Ana", "1234567", "Sem rede", "Telefone"},
            {"Ana", "        ", "", "Problema"},
        };
        // The form stays open between rows, so each row overwrites all three fields and expects
        // the focus on the first field it rejects.
        for (String[] caso : casos) {
            preencher(form, caso[0], caso[1], caso[2]);
            clicar(form, "Abrir Chamado");
            // dialogo returns null until the alert shows, so esperar hands back the dialog itself.
            JDialog alerta = esperar(() -> dialogo("ALERTA"));
            // As a person would, wait for the alert to take the focus before closing it.
            esperar(() -> alerta.getFocusOwner() != null);
            clicar(alerta, "OK");
            JTextComponent foco = campo(form, caso[3]);
            // The focus moves only after the alert has closed, on the event thread, hence the
            // poll.
            esperar(foco::isFocusOwner);
        }
        // No invalid row may have led to a link being opened.
        assertFalse(Files.exists(NAVEGADOR));
        assertTrue(form.isVisible());
    }

    @Test
    void chamadoValidoAbreLinkDoWhatsappEFechaOFormulario() throws Exception {
        Files.writeString(CLIENTE, "42\n");
        whatsapp form = abrir();
        esperar(() -> campo(form, "cod_cli").getText().equals("42"));
        preencher(form, "Ana Souza", "11 98765-4321", "Impressora parada + sem papel");
        // First with the lookup page out of reach: the user is told, and the form stays open.
        String consulta = System.getProperty("suporte.consulta");
        int porta;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the lookup address below cannot be reached.
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        System.setProperty("suporte.consulta", "http://127.0.0.1:" + porta + "/suporte_remoto/consulta_cliente.php");
        try {
            clicar(form, "Abrir Chamado");
            clicar(esperar(() -> dialogo("ALERTA")), "OK");
        } finally {
            // Restored in finally so that the second click below, and later tests, reach the
            // lookup stub again.
            System.setProperty("suporte.consulta", consulta);
        }
        // Checking the form before the alert is gone could race with the alert's closing.
        esperar(() -> dialogo("ALERTA") == null);
        assertTrue(form.isVisible());
        assertFalse(Files.exists(NAVEGADOR));
        clicar(form, "Abrir Chamado");
        // Polling on a non-empty file, not on its existence, avoids reading a link that is still
        // being written.
        esperar(() -> NAVEGADOR.toFile().length() > 0);
        String link = Files.readString(NAVEGADOR).trim();
        // The greeting depends on the time of day, so any of the three greetings is accepted. The
        // company name comes from the lookup for code 42. The text is percent-encoded: a space
        // becomes %20, a comma %2C, a colon %3A and a plus %2B.
        assertTrue(link.matches("https://api\\.whatsapp\\.com/send\\?phone=550000000000&text="
                + "(Bom%20dia|Boa%20tarde|Boa%20noite)%2C%20sou%20Ana%20Souza%20da%20empresa%20Padaria%20Central"
                + "%2C%20preciso%20de%20ajuda%20com%20o%20problema%3A%20Impressora%20parada%20%2B%20sem%20papel"), link);
        esperar(() -> !form.isDisplayable());
    }

    @Test
    void cancelarFechaOFormulario() throws Exception {
        Files.writeString(CLIENTE, "42\n");
        whatsapp form = abrir();
        clicar(form, "Cancelar");
        esperar(() -> !form.isDisplayable());
    }

    @Test
    void dataEHoraFormatadas() {
        // clsDataHora is an inner class, so it needs an outer whatsapp instance, built here
        // directly without main.
        whatsapp.clsDataHora dataHora = new whatsapp().new clsDataHora();
        // Read the clock on both sides, so that a run across midnight still passes.
        LocalDate antes = LocalDate.now();
        String data = dataHora.MostraData();
        // If midnight passes between the two clock reads, the date may match only the later read.
        assertTrue(data.equals(antes.toString()) || data.equals(LocalDate.now().toString()), data);
        String hora = dataHora.MostraHora();
        assertTrue(hora.matches("\\d{2}:\\d{2}:\\d{2}"), hora);
        int diferenca = Math.abs(LocalTime.parse(hora).toSecondOfDay() - LocalTime.now().toSecondOfDay());
        // The shorter way round the clock absorbs midnight: 23:59:58 against 00:00:01 gives 86397,
        // and 86400 minus 86397 is 3, which is under 5.
        assertTrue(Math.min(diferenca, 86_400 - diferenca) < 5, hora);
    }

    private static whatsapp abrir() {
        whatsapp.main(new String[0]);
        // main may show the form later on the event thread, so the frames are scanned until a
        // showing whatsapp appears.
        return esperar(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof whatsapp && f.isShowing()) {
                    return (whatsapp) f;
                }
            }
            return null;
        });
    }

    private static void responderCodigo(String codigo) throws Exception {
        JDialog prompt = esperar(() -> dialogo("Suporte Loja Exemplo"));
        JOptionPane pane = procurar(prompt, JOptionPane.class, p -> true);
        // Checking the message ensures the dialog found by title is the code prompt and not some
        // other dialog.
        assertEquals("Digite o código do cliente", pane.getMessage());
        JTextField texto = procurar(prompt, JTextField.class, t -> true);
        EventQueue.invokeAndWait(() -> texto.setText(codigo));
        clicar(prompt, "OK");
    }

    private static void preencher(whatsapp form, String nome, String telefone, String problema) throws Exception {
        // The three fields are set in one event-thread task, so no click can run between them and
        // see a half-filled form.
        EventQueue.invokeAndWait(() -> {
            campo(form, "Nome").setText(nome);
            campo(form, "Telefone").setText(telefone);
            campo(form, "Problema").setText(problema);
        });
    }

    /** Clicks later on the event thread, since the click may open a modal dialog. */
    private static void clicar(Container janela, String texto) {
        JButton botao = procurar(janela, JButton.class, b -> texto.equals(b.getText()));
        assertNotNull(botao, texto);
        EventQueue.invokeLater(botao::doClick);
    }

    private static JDialog dialogo(String titulo) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && titulo.equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends JTextComponent> T campo(whatsapp form, String nome) {
        try {
            // getDeclaredField finds only fields declared on whatsapp itself, by exact name, and
            // setAccessible opens private ones. A wrong T fails later with a ClassCastException at
            // the caller.
            java.lang.reflect.Field f = whatsapp.class.getDeclaredField(nome);
            f.setAccessible(true);
            return (T) f.get(form);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static <T> T procurar(Container raiz, Class<T> tipo, Predicate<T> filtro) {
        for (Component c : raiz.getComponents()) {
            // The search is depth-first in component order, so the first match wins; it returns
            // null when nothing matches.
            if (tipo.isInstance(c) && filtro.test(tipo.cast(c))) {
                return tipo.cast(c);
            }
            if (c instanceof Container) {
                T achado = procurar((Container) c, tipo, filtro);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    /** Polls for up to ten seconds until the value is neither null nor false. */
    private static <T> T esperar(Supplier<T> condicao) {
        long fim = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < fim) {
            T valor = condicao.get();
            // Rejecting Boolean.FALSE lets boolean conditions and lookups that return null share
            // this helper; a true condition comes back as Boolean.TRUE.
            if (valor != null && !Boolean.FALSE.equals(valor)) {
                return valor;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A timeout fails the test instead of hanging it.
        throw new AssertionError("timed out waiting");
    }
}
