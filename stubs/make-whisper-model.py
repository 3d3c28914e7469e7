#!/usr/bin/env python3
"""Stand-in Whisper model (see stubs/kotlin/com/galridor/stubs/StubServer.kt): writes a tiny model in
whisper.cpp's ggml file format (English vocabulary size, one encoder and one decoder layer, 64-wide
state, weight matrices in 16-bit floats as the engine's convolutions need) with random weights, so that the on-device transcription engine loads it and computes on it.
Its transcripts mean nothing. No download; deterministic output.

usage: make-whisper-model.py OUT_FILE
"""
import random
import struct
import sys
from array import array

N_VOCAB = 51864          # English-only vocabulary (whisper.cpp's special tokens sit above 50256)
N_AUDIO_CTX = 1500       # 30 s windows, as the engine expects
N_TEXT_CTX = 64          # short text context keeps decoding fast
N_STATE = 64
N_HEAD = 2
N_LAYER = 1
N_MELS = 80
N_FFT = 201
FTYPE_F16 = 1

rng = random.Random(8)


def floats(n, scale=0.02):
    return array("f", [rng.uniform(-scale, scale) for _ in range(n)])


def tokens():
    """Text tokens: the printable ASCII characters, then short made-up words."""
    out = [bytes([b]) if 32 <= b < 127 else b"" for b in range(256)]
    syllables = ["ba", "ko", "mi", "ra", "te", "lu", "sa", "no", "vi", "de", "po", "ga", "ri", "fe", "zu", "ha"]
    i = 0
    while len(out) < 50256:
        a, b, c = i % 16, (i // 16) % 16, (i // 256) % 16
        word = " " + syllables[a] + syllables[b] + (syllables[c] if i >= 256 else "")
        out.append((word + ("." if i % 9 == 0 else "")).encode())
        i += 1
    return out


def tensor(f, name, shape, data, half=False):
    """shape is given in ggml order (ne0 first); half stores 16-bit floats."""
    f.write(struct.pack("<iii", len(shape), len(name), 1 if half else 0))
    f.write(struct.pack("<%di" % len(shape), *shape))
    f.write(name.encode())
    if half:
        f.write(struct.pack("<%de" % len(data), *data))
    else:
        data.tofile(f)


def matrix(f, name, shape):
    tensor(f, name, shape, floats(shape[0] * shape[1] * (shape[2] if len(shape) > 2 else 1)), half=True)


def layer_norm(f, name):
    tensor(f, name + ".weight", [N_STATE], array("f", [1.0] * N_STATE))
    tensor(f, name + ".bias", [N_STATE], floats(N_STATE))


def attention(f, name):
    matrix(f, name + ".query.weight", [N_STATE, N_STATE])
    tensor(f, name + ".query.bias", [N_STATE], floats(N_STATE))
    matrix(f, name + ".key.weight", [N_STATE, N_STATE])
    matrix(f, name + ".value.weight", [N_STATE, N_STATE])
    tensor(f, name + ".value.bias", [N_STATE], floats(N_STATE))
    matrix(f, name + ".out.weight", [N_STATE, N_STATE])
    tensor(f, name + ".out.bias", [N_STATE], floats(N_STATE))


def mlp(f, name):
    layer_norm(f, name + ".mlp_ln")
    matrix(f, name + ".mlp.0.weight", [N_STATE, 4 * N_STATE])
    tensor(f, name + ".mlp.0.bias", [4 * N_STATE], floats(4 * N_STATE))
    matrix(f, name + ".mlp.2.weight", [4 * N_STATE, N_STATE])
    tensor(f, name + ".mlp.2.bias", [N_STATE], floats(N_STATE))


def main(out):
    with open(out, "wb") as f:
        f.write(struct.pack("<I", 0x67676D6C))
        f.write(struct.pack("<11i", N_VOCAB, N_AUDIO_CTX, N_STATE, N_HEAD, N_LAYER,
                            N_TEXT_CTX, N_STATE, N_HEAD, N_LAYER, N_MELS, FTYPE_F16))
        f.write(struct.pack("<ii", N_MELS, N_FFT))
        array("f", [rng.uniform(0.0, 0.05) for _ in range(N_MELS * N_FFT)]).tofile(f)
        vocab = tokens()
        f.write(struct.pack("<i", len(vocab)))
        for t in vocab:
            f.write(struct.pack("<I", len(t)))
            f.write(t)

        tensor(f, "encoder.positional_embedding", [N_STATE, N_AUDIO_CTX], floats(N_STATE * N_AUDIO_CTX))
        matrix(f, "encoder.conv1.weight", [3, N_MELS, N_STATE])
        tensor(f, "encoder.conv1.bias", [1, N_STATE], floats(N_STATE))
        matrix(f, "encoder.conv2.weight", [3, N_STATE, N_STATE])
        tensor(f, "encoder.conv2.bias", [1, N_STATE], floats(N_STATE))
        layer_norm(f, "encoder.ln_post")
        for i in range(N_LAYER):
            name = "encoder.blocks.%d" % i
            mlp(f, name)
            layer_norm(f, name + ".attn_ln")
            attention(f, name + ".attn")

        tensor(f, "decoder.positional_embedding", [N_STATE, N_TEXT_CTX], floats(N_STATE * N_TEXT_CTX))
        matrix(f, "decoder.token_embedding.weight", [N_STATE, N_VOCAB])
        layer_norm(f, "decoder.ln")
        for i in range(N_LAYER):
            name = "decoder.blocks.%d" % i
            mlp(f, name)
            layer_norm(f, name + ".attn_ln")
            attention(f, name + ".attn")
            layer_norm(f, name + ".cross_attn_ln")
            attention(f, name + ".cross_attn")


if __name__ == "__main__":
    main(sys.argv[1])
